package net.dravevan._new.application.backup.use_case.backup_search_export;

import net.dravevan._new.application.backup.use_case.BackupUseCaseException;

/**
 * Backup search export use case API.
 */
public interface BackupSearchExportUseCase {

    /**
     * Execute backup search and export.
     *
     * @param command command.
     * @return export result.
     * @throws BackupUseCaseException if an error occurs.
     */
    BackupSearchExport export(@lombok.NonNull BackupSearchExportCommand command) throws BackupUseCaseException;

}
