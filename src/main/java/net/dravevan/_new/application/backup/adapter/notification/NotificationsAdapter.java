/*
 * Port through which the backup use case sends one search export, labelled by its search term, to
 * the given sender targets and gets back results per sender type.
 */
package net.dravevan._new.application.backup.adapter.notification;

import java.util.List;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case._internal.export.BackupSearchExportData;
import net.dravevan.dto.NotificationSenderTarget;

public interface NotificationsAdapter {

    @NonNull
    BackupNotificationResult sendBackupSearchNotification(
            @NonNull String searchTerm,
            @NonNull BackupSearchExportData backupSearchExportData,
            @NonNull List<NotificationSenderTarget> senderTargets);

}
