package net.dravevan._new.application.backup.use_case.backup_search_send;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.backup.use_case.command.BackupSearchRequest;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan.dto.NotificationSenderTarget;

/**
 * List of settings used to send search config changes for multiple devices.
 */
@Value
@Builder
public class BackupSearchSendCommand {
    /**
     * Request to search backups with.
     */
    @NonNull
    BackupSearchRequest request;
    /**
     * List of sender targets to send notification message.
     */
    @NonNull
    List<NotificationSenderTarget> senderTargets;
    /**
     * Set of export options for search result.
     */
    @NonNull
    SearchExportOptions searchExportOptions;
    /**
     * Name of user that sent search for export.
     */
    @NonNull
    String username;

    @Override
    public String toString() {
        // Log lines show this prefix, not the class name, so search logs for this text.
        return "SendBackupSearchCommand{" +
                "request=" + request +
                ", senderTargets=" + senderTargets +
                ", searchExportOptions=" + searchExportOptions +
                ", username='" + username + '\'' +
                '}';
    }
}
