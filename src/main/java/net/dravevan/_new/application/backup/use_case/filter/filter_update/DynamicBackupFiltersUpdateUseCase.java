/*
 * Contract for updating one dynamic backup filter from a command that wraps its filter data.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_update;

import lombok.NonNull;

public interface DynamicBackupFiltersUpdateUseCase {

    void updateBackupFilter(@NonNull final DynamicBackupFiltersUpdateCommand dynamicBackupFiltersUpdateCommand);

}
