/*
 * Entry point that runs a backup search and sends the exported result.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search_send;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.backup.BackupNotificationResult;
import net.dravevan._new.application.backup.use_case.backup.BackupUseCaseException;

public interface BackupSearchSendUseCase {

    /**
     * Failures surface as `BackupUseCaseException`; the result holds per-sender outcomes.
     */
    BackupNotificationResult sendBackupSearch(@NonNull BackupSearchSendCommand command) throws BackupUseCaseException;
}
