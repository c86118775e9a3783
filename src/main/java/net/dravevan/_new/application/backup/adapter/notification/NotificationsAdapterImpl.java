/*
 * Builds a backup search notification and hands it to the dispatcher. On every call, format
 * settings are read from the database to decide whether the host FQDN goes in front of the title
 * and at the end of the text; when no FQDN is available, "Unknown" takes its place. The export
 * data becomes the message's single attachment, and the dispatcher's per-sender result map is
 * wrapped in a BackupNotificationResult.
 */
package net.dravevan._new.application.backup.adapter.notification;

import java.util.Collections;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.use_case._internal.export.BackupSearchExportData;
import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.NotificationConfigRepository;
import net.dravevan.business.notifications.NotificationDispatcher;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.unsorted.ApplicationName;

@Slf4j
@Builder
public class NotificationsAdapterImpl implements NotificationsAdapter {

    @NonNull
    private final NotificationDispatcher notificationDispatcher;

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final FQDN fqdn;

    @Override
    @NonNull
    public BackupNotificationResult sendBackupSearchNotification(
            @NonNull String searchTerm,
            @NonNull BackupSearchExportData backupSearchExportData,
            @NonNull List<NotificationSenderTarget> senderTargets) {

        String title = ApplicationName.VALUE + " - Config Search export";
        // Title and text each call getFormatOptions, so one notification queries the repository
        // twice.
        if (this.getFormatOptions().isFqdnInNotificationTitle()) {
            // For example, with FQDN srv1 the title becomes "srv1 - " followed by the application
            // name and " - Config Search export"; without one it starts with "Unknown - ".
            title = (fqdn.isAvailable() ? fqdn.getValue() + " - " : "Unknown - ") + title;
        }

        String text = "Config search export for: " + searchTerm;
        if (this.getFormatOptions().isFqdnInNotificationText()) {
            // The system line is added only after the search-term line, so the search term always
            // comes first.
            text = text + "\nSystem: " + (this.fqdn.isAvailable() ? this.fqdn.getValue() : "Unknown");
        }

        // A singleton set holds the export, so each notification carries exactly one attachment,
        // and the dispatcher's returned map is passed on unchanged.
        return BackupNotificationResult.builder()
                .backupNotificationResult(this.notificationDispatcher.sendNotification(
                        BackupSearchNotificationMessage.builder()
                                .title(title)
                                .text(text)
                                .attachments(Collections.singleton(NotificationAttachment.builder()
                                        .attachment(backupSearchExportData)
                                        .build()))
                                .build(),
                        senderTargets))
                .build();
    }

    private NotificationFormatOptions getFormatOptions() {
        // Takes the NotificationConfig with the earliest create time as the source of both FQDN
        // flags.
        NotificationConfig config = this.repositoryProvider.lookup(NotificationConfigRepository.class).findFirstByOrderByCreateTimeAsc();

        return NotificationFormatOptions.builder()
                .fqdnInNotificationTitle(config.getFqdnInNotificationTitle())
                .fqdnInNotificationText(config.getFqdnInNotificationText())
                .build();
    }

}
