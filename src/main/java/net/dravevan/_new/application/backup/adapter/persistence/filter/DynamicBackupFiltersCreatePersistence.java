/*
 * Declares the write port that stores a new dynamic backup filter described by a create command
 * and returns nothing.
 */
package net.dravevan._new.application.backup.adapter.persistence.filter;

import javax.validation.constraints.NotNull;

import net.dravevan._new.application.backup.use_case.filter.filter_create.DynamicBackupFiltersCreateCommand;

public interface DynamicBackupFiltersCreatePersistence {

    void createBackupFilter(@NotNull DynamicBackupFiltersCreateCommand command);

}
