/*
 * Contract for changing an existing dynamic backup filter, described entirely by the command;
 * nothing is returned.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain;

import lombok.NonNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersUpdateCommand;

public interface DynamicBackupFiltersUpdateUseCase {

    void updateBackupFilter(@NonNull DynamicBackupFiltersUpdateCommand dynamicBackupFiltersUpdateCommand);
}
