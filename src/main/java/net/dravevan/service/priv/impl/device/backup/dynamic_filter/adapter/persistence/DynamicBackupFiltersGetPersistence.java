/*
 * Read port for dynamic backup filters in general. For the same get command, it returns the
 * matching filters as DTOs and a count wrapped in a count DTO.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterCountDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersGetCommand;

public interface DynamicBackupFiltersGetPersistence {

    Set<DynamicBackupFilterDto> getBackupFilters(@NonNull DynamicBackupFiltersGetCommand command);

    DynamicBackupFilterCountDto countBackupFilters(@NonNull DynamicBackupFiltersGetCommand command);
}
