/*
 * Immutable input for sending backup search results: the export request, the export options and
 * the notification targets. Lombok's `@NonNull` makes construction throw a `NullPointerException`
 * when any of the three is missing.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search_send;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.backup.adapter.component.export.BackupExportRequest;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;

@Value
@Builder
public class BackupSearchSendCommand {

    @NonNull
    BackupExportRequest backupExportRequest;

    @NonNull
    SearchExportOptions searchExportOptions;

    @NonNull
    List<NotificationSenderTarget> senderTargets;

    /**
     * Written by hand, so Lombok does not generate its own `toString`; it prints all three fields
     * in a fixed order.
     */
    @Override
    public String toString() {
        return "BackupSearchSendCommand{backupExportRequest=" + backupExportRequest + ", searchExportOptions="
                + searchExportOptions + ", senderTargets=" + senderTargets + '}';
    }
}
