/*
 * Write port that persists the dynamic backup filter carried by a create command and returns
 * nothing.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence;

import javax.validation.constraints.NotNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersCreateCommand;

public interface DynamicBackupFiltersCreatePersistence {

    void createBackupFilter(@NotNull DynamicBackupFiltersCreateCommand command);
}
