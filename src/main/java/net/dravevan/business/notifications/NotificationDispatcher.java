/*
 * Defines three notification sends: a config search result, a backup diff and a list of backups.
 * Each is aimed at a list of per-sender targets and returns one result per sender type.
 */
package net.dravevan.business.notifications;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderResult;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.dto.NotificationSenderTarget;

public interface NotificationDispatcher {

    Map<SenderType, SenderResult> sendConfigSearchNotification(@NonNull final String searchTerm, @NonNull final BackupFile backupFile, @NonNull final List<NotificationSenderTarget> senderTargets);

    Map<SenderType, SenderResult> sendBackupDiffNotification(@NonNull final BackupEntity original, @NonNull final BackupEntity revised, @NonNull final DiffSendOptions options, @NonNull final List<NotificationSenderTarget> senderTargets);

    /**
     * isWindows is passed unchanged to each sender's message factory when it builds the backup
     * messages.
     */
    Map<SenderType, SenderResult> sendBackupsNotification(@NonNull final List<BackupEntity> backups, final boolean isWindows, @NonNull final List<NotificationSenderTarget> senderTargets);
}
