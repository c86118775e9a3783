/*
 * Contract for creating one dynamic backup filter from the filter held in a create command.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_create;

import lombok.NonNull;

public interface DynamicBackupFiltersCreateUseCase {

    void createBackupFilter(@NonNull final DynamicBackupFiltersCreateCommand dynamicBackupFiltersCreateCommand);

}
