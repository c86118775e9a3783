/*
 * Implements the general read port by forwarding both calls, with the command unchanged, to the
 * dynamic backup filter repository fetched from the repository provider on each call. The
 * repository builds both the DTO set and the count DTO.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.DynamicBackupFilterRepository;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterCountDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersGetCommand;

import org.springframework.transaction.annotation.Transactional;

/**
 * The read-only transaction declared on the class applies to both methods whenever calls go
 * through a Spring transactional proxy.
 */
@Slf4j
@Transactional(readOnly = true)
@Builder
@AllArgsConstructor
public class DynamicBackupFiltersGetPersistenceImpl implements DynamicBackupFiltersGetPersistence {

    @NonNull
    private final RepositoryProvider repoProvider;

    @Override
    public Set<DynamicBackupFilterDto> getBackupFilters(@NonNull DynamicBackupFiltersGetCommand command) {
        return repoProvider.lookup(DynamicBackupFilterRepository.class).getBackupFilters(command);
    }

    @Override
    public DynamicBackupFilterCountDto countBackupFilters(@NonNull DynamicBackupFiltersGetCommand command) {
        // The count comes back as a DTO rather than a number, unlike the device-scoped variant,
        // which returns a primitive long.
        return repoProvider.lookup(DynamicBackupFilterRepository.class).countBackupFilters(command);
    }
}
