/*
 * Implements the device-scoped read port by handing each call, with the command unchanged, to the
 * dynamic backup filter repository taken from the shared repository provider. No mapping,
 * filtering or counting logic lives here.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.DynamicBackupFilterRepository;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DeviceDynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DeviceDynamicBackupFiltersGetCommand;

import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level read-only transaction covers both methods when this object is called through a
 * Spring transactional proxy.
 */
@Slf4j
@Transactional(readOnly = true)
@Builder
@AllArgsConstructor
public class DeviceDynamicBackupFiltersGetPersistenceImpl implements DeviceDynamicBackupFiltersGetPersistence {

    @NonNull
    private final RepositoryProvider repoProvider;

    @Override
    public Set<DeviceDynamicBackupFilterDto> getBackupFilters(@NonNull DeviceDynamicBackupFiltersGetCommand command) {
        // The repository is looked up through the provider on every call rather than kept in a
        // field.
        return repoProvider.lookup(DynamicBackupFilterRepository.class).getDeviceDynamicBackupFilters(command);
    }

    @Override
    public long countBackupFilters(@NonNull DeviceDynamicBackupFiltersGetCommand command) {
        return repoProvider.lookup(DynamicBackupFilterRepository.class).countDeviceDynamicBackupFilters(command);
    }
}
