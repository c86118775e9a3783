package net.dravevan._new.application.backup.use_case.backup_search_send;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.notification.BackupNotificationResult;
import net.dravevan._new.application.backup.use_case.BackupUseCaseException;

/**
 * Product use case description of 'send backup search' feature
 */
public interface BackupSearchSendUseCase {

    /**
     * Exports search results and sends them based on command settings.
     *
     * @param command request to send all backups that match search term for various devices
     * @return result of sending with notification status
     * @throws BackupUseCaseException if any errors are encountered
     */
    BackupNotificationResult sendBackupSearch(@NonNull final BackupSearchSendCommand command) throws BackupUseCaseException;

}
