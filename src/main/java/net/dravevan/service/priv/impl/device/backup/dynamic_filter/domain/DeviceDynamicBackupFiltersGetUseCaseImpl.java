/*
 * Implements the device filter read contract by logging each command at debug level and passing it
 * unchanged to the persistence adapter, then returning that adapter's result as is. Lombok's
 * builder and all-args constructor set the single persistence field, and the NonNull mark makes
 * the constructor reject a null one. No other state is kept between calls, so the two methods are
 * independent and may be called in any order.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DeviceDynamicBackupFiltersGetPersistence;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DeviceDynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DeviceDynamicBackupFiltersGetCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
@AllArgsConstructor
public class DeviceDynamicBackupFiltersGetUseCaseImpl implements DeviceDynamicBackupFiltersGetUseCase {

    // logger
    private static final Logger log = LoggerFactory.getLogger(DeviceDynamicBackupFiltersGetUseCaseImpl.class);

    // Fields
    @NonNull
    private final DeviceDynamicBackupFiltersGetPersistence getPersistence;

    /**
     * Lombok's generated check rejects a null command with a NullPointerException before anything
     * is logged or queried.
     */
    @Override
    public Set<DeviceDynamicBackupFilterDto> getBackupFilters(@NonNull DeviceDynamicBackupFiltersGetCommand command) {
        // The command reaches the log through its toString.
        log.debug("Fetching backup filters '{}'", command);
        return getPersistence.getBackupFilters(command);
    }

    @Override
    public long countBackupFilters(@NonNull DeviceDynamicBackupFiltersGetCommand command) {
        log.debug("Fetching backup filters count '{}'", command);
        return getPersistence.countBackupFilters(command);
    }
}
