/*
 * Read-side port for dynamic backup filters scoped to a device. One method returns the matching
 * filters as DTOs and the other counts them for the same command.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DeviceDynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DeviceDynamicBackupFiltersGetCommand;

public interface DeviceDynamicBackupFiltersGetPersistence {

    Set<DeviceDynamicBackupFilterDto> getBackupFilters(@NonNull DeviceDynamicBackupFiltersGetCommand command);

    /**
     * Returns a primitive long, so a result is always a number and never null.
     */
    long countBackupFilters(@NonNull DeviceDynamicBackupFiltersGetCommand command);
}
