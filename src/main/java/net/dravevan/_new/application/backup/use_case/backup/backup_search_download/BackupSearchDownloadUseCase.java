/*
 * Contract for turning a search-and-export command into a backup file, with failures reported as a
 * use-case exception.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search_download;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan._new.application.backup.use_case.backup.BackupUseCaseException;

public interface BackupSearchDownloadUseCase {

    BackupFile downloadBackupSearch(@NonNull BackupSearchDownloadCommand command) throws BackupUseCaseException;

}
