/*
 * Contract for sending the backups named in a command to its sender targets, returning a result
 * per sender.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_send;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.backup.BackupNotificationResult;

public interface BackupSendUseCase {

    BackupNotificationResult sendBackups(@NonNull BackupSendCommand backupDto);

}
