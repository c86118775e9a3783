/*
 * Contract for deleting dynamic backup filters selected by a command, with no return value to the
 * caller.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain;

import lombok.NonNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersDeleteCommand;

public interface DynamicBackupFiltersDeleteUseCase {

    void deleteBackupFilter(@NonNull DynamicBackupFiltersDeleteCommand dynamicBackupFiltersDeleteCommand);
}
