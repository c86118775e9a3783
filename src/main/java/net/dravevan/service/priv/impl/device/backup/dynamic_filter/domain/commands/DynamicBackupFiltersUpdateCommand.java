/*
 * Carries the single filter DTO of an update request; the Lombok builder sets it, and nothing here
 * checks it for null.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterDto;

@Getter
@Builder
@ToString
public class DynamicBackupFiltersUpdateCommand {

    private final DynamicBackupFilterDto backupFilter;
}
