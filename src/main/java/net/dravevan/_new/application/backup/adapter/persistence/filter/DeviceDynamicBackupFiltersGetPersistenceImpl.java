/*
 * Answers device-scoped filter queries for the use case layer. On every call it looks up the
 * dynamic backup filter repository through the injected provider. It then forwards the command's
 * search text, device id, pageable and filter type to the repository unchanged. The provider is
 * its only state.
 */
package net.dravevan._new.application.backup.adapter.persistence.filter;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.use_case.filter.filter_list.DeviceDynamicBackupFiltersGetCommand;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterRepository;

import org.springframework.transaction.annotation.Transactional;

/**
 * Spring's read-only transaction annotation at class level applies to both public query methods.
 */
@Slf4j
@Builder
@Transactional(readOnly = true)
@RequiredArgsConstructor
public class DeviceDynamicBackupFiltersGetPersistenceImpl implements DeviceDynamicBackupFiltersGetPersistence {

    /**
     * Lombok's generated constructor rejects a null provider, and the builder builds through that
     * constructor.
     */
    @NonNull
    private final RepositoryProvider repoProvider;

    @Override
    public Set<DeviceDynamicBackupFilterDto> getBackupFilters(@NonNull final DeviceDynamicBackupFiltersGetCommand command) {
        return repoProvider.lookup(DynamicBackupFilterRepository.class).getDeviceDynamicBackupFilters(command.getSearch()
                , command.getDeviceId()
                , command.getPageable()
                , command.getDynamicBackupFilterType());
    }

    @Override
    public long countBackupFilters(@NonNull final DeviceDynamicBackupFiltersGetCommand command) {
        // The arguments match the page query one for one, so the count uses the same search,
        // device and type criteria as the listed filters.
        return repoProvider.lookup(DynamicBackupFilterRepository.class).countDeviceDynamicBackupFilters(command.getSearch()
                , command.getDeviceId()
                , command.getPageable()
                , command.getDynamicBackupFilterType());
    }

}
