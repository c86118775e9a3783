/*
 * Port for updating an existing dynamic backup filter from the DTO in an update command. It
 * returns nothing.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence;

import javax.validation.constraints.NotNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersUpdateCommand;

public interface DynamicBackupFiltersUpdatePersistence {

    void updateBackupFilter(@NotNull DynamicBackupFiltersUpdateCommand command);
}
