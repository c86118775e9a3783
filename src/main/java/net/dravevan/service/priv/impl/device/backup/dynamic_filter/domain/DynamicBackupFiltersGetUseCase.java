/*
 * Read contract for dynamic backup filters: a command selects the filters, which are returned as a
 * set of DTOs, and the same command yields a count wrapped in its own DTO rather than a bare
 * number.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterCountDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersGetCommand;

public interface DynamicBackupFiltersGetUseCase {

    Set<DynamicBackupFilterDto> getBackupFilters(@NonNull DynamicBackupFiltersGetCommand command);

    DynamicBackupFilterCountDto countBackupFilters(@NonNull DynamicBackupFiltersGetCommand command);
}
