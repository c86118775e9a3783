/*
 * Contract for deleting the backup filters whose ids are given in a delete command.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_delete;

import lombok.NonNull;

public interface DynamicBackupFiltersDeleteUseCase {

    void deleteBackupFilter(@NonNull DynamicBackupFiltersDeleteCommand dynamicBackupFiltersDeleteCommand);

}
