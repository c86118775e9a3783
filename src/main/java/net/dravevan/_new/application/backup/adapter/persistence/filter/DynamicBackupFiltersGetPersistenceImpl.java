/*
 * Answers account-scoped filter queries. On every call it looks up the dynamic backup filter
 * repository through the provider and forwards the command's search text, account id, pageable and
 * filter type unchanged. The count comes back as the repository's count DTO rather than a plain
 * number.
 */
package net.dravevan._new.application.backup.adapter.persistence.filter;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.use_case.filter.filter_get.DynamicBackupFiltersGetCommand;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterCountDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterRepository;

import org.springframework.transaction.annotation.Transactional;

/**
 * Both public reads run in Spring read-only transactions, declared once at class level.
 */
@Slf4j
@Builder
@Transactional(readOnly = true)
@RequiredArgsConstructor
public class DynamicBackupFiltersGetPersistenceImpl implements DynamicBackupFiltersGetPersistence {

    /**
     * Lombok's generated null check refuses a null provider at construction, and the builder goes
     * through the same check.
     */
    @NonNull
    private final RepositoryProvider repoProvider;

    @Override
    public Set<DynamicBackupFilterDto> getBackupFilters(@NonNull final DynamicBackupFiltersGetCommand command) {
        return repoProvider.lookup(DynamicBackupFilterRepository.class).getBackupFilters(command.getSearch()
                , command.getAccountId()
                , command.getPageable()
                , command.getDynamicBackupFilterType());
    }

    @Override
    public DynamicBackupFilterCountDto countBackupFilters(@NonNull DynamicBackupFiltersGetCommand command) {
        // The arguments mirror the page query exactly, so the count reflects the same search,
        // account and type criteria.
        return repoProvider.lookup(DynamicBackupFilterRepository.class).countBackupFilters(command.getSearch()
                , command.getAccountId()
                , command.getPageable()
                , command.getDynamicBackupFilterType());
    }

}
