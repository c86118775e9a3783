/*
 * Declares the write port that applies a dynamic backup filter update command and returns nothing.
 */
package net.dravevan._new.application.backup.adapter.persistence.filter;

import javax.validation.constraints.NotNull;

import net.dravevan._new.application.backup.use_case.filter.filter_update.DynamicBackupFiltersUpdateCommand;

public interface DynamicBackupFiltersUpdatePersistence {

    void updateBackupFilter(@NotNull DynamicBackupFiltersUpdateCommand command);

}
