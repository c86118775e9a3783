package net.dravevan._new.application.backup.use_case.backup.backup_diff_send;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.backup.BackupNotificationResult;

/**
 * Backup diff send UseCase providing the logic for the notification sending with backup diff provided by the {@link BackupDiffSendCommand}.
 * Requires {@link BackupDiffSendCommand} command containing notification targets defining all enabled {@link net.dravevan.business.notifications.senders.SenderType}
 * and {@link net.dravevan.business.notifications.senders.DiffSendOptions} defining the diff options.
 *
 */
public interface BackupDiffSendUseCase {

    /**
     * Send the backup diff in form of notification messages respective to supplied {@link BackupDiffSendCommand}
     * __________
     * Expects backups from {@link BackupDiffSendCommand} are still available in the DB, if not, a result with
     * {@link net.dravevan.business.notifications.senders.SenderResult#BACKUPS_NOT_FOUND} for each target is returned instead.
     *
     * @param command {@link BackupDiffSendCommand} backup diff send UseCase input.
     * @return {@link BackupNotificationResult} class where for each input {@link net.dravevan.business.notifications.senders.SenderType} result is assigned.
     */
    BackupNotificationResult sendBackupDiff(@NonNull final BackupDiffSendCommand command);
}
