/*
 * Read contract for device dynamic backup filters: one method returns the filters selected by a
 * command as DTOs, and the other returns how many match that same command.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DeviceDynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DeviceDynamicBackupFiltersGetCommand;

public interface DeviceDynamicBackupFiltersGetUseCase {

    Set<DeviceDynamicBackupFilterDto> getBackupFilters(@NonNull DeviceDynamicBackupFiltersGetCommand command);

    long countBackupFilters(@NonNull DeviceDynamicBackupFiltersGetCommand command);
}
