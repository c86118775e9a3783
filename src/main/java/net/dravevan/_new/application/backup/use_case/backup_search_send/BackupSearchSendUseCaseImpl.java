/*
 * Validates a backup search request and runs it against persistence. When anything matches, it
 * exports the results and hands them to the notification adapter for the command's sender targets.
 * Each call follows a fixed order: validate, search, return early on an empty result, take one
 * timestamp, export, then notify. Search, export and validation failures are logged and rethrown
 * as BackupUseCaseException.
 */
package net.dravevan._new.application.backup.use_case.backup_search_send;

import java.util.Collections;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ValidationException;
import net.dravevan._new.application.backup.adapter.notification.BackupNotificationResult;
import net.dravevan._new.application.backup.adapter.notification.NotificationsAdapter;
import net.dravevan._new.application.backup.adapter.persistence.BackupPersistence;
import net.dravevan._new.application.backup.use_case.BackupSearchResult;
import net.dravevan._new.application.backup.use_case.BackupUseCaseException;
import net.dravevan._new.application.backup.use_case._internal.TimeFormatter;
import net.dravevan._new.application.backup.use_case._internal.export.BackupExporter;
import net.dravevan._new.application.backup.use_case._internal.export.BackupExporterException;
import net.dravevan._new.application.backup.use_case.command.SearchExportTime;
import net.dravevan._new.application.backup.use_case.command.validation.BackupSearchRequestValidator;
import net.dravevan._new.infrastructure.search.SearchProcessor;
import net.dravevan._new.infrastructure.search.SearchProcessorException;

/**
 * Feature designed to search backups from persistence with provided search term.
 * When finished, the result is exported and passed over to {@link NotificationsAdapter}
 * to forward it to particular notification channels.
 */
@Slf4j
@Builder
public final class BackupSearchSendUseCaseImpl implements BackupSearchSendUseCase {

    @NonNull
    private final BackupPersistence persistence;
    @NonNull
    private final SearchProcessor searchProcessor;
    @NonNull
    private final BackupExporter backupExporter;
    @NonNull
    private final BackupSearchRequestValidator backupSearchRequestValidator;
    @NonNull
    private final NotificationsAdapter notificationsAdapter;
    @NonNull
    private final TimeFormatter creationTimeProvider;

    @Override
    public BackupNotificationResult sendBackupSearch(@NonNull BackupSearchSendCommand command) throws BackupUseCaseException {
        // The command's custom toString puts the username and the sender targets into this log
        // line.
        log.debug("[sendBackupSearch] send backup search command = '{}'", command);

        try {
            // Validation runs first, so an invalid request raises ValidationException before
            // persistence is queried.
            backupSearchRequestValidator.validate(command.getRequest());
            BackupSearchResult backupSearchResult = persistence.search(command.getRequest(), searchProcessor);

            // An empty result returns an empty map right away, so no export is prepared and
            // nothing is sent.
            if (backupSearchResult.isEmpty()) {
                log.debug("[sendBackupSearch] Config search result is empty");
                return BackupNotificationResult.builder()
                        .backupNotificationResult(Collections.emptyMap())
                        .build();
            }

            log.debug("[sendBackupSearch] Config search result have been fetched and ready to transform into exportable files");
            // A single timestamp feeds both formats below, so the displayed export time and the
            // file date describe the same instant.
            long currentTime = System.currentTimeMillis();

            // The export is evaluated as an argument before the adapter is called, so an export
            // failure stops the call before anything is sent.
            return notificationsAdapter.sendBackupSearchNotification(
                    command.getRequest().getSearchSpecification().getSearchTerm(),
                    backupExporter.prepareExportData(backupSearchResult,
                            command.getSearchExportOptions(),
                            SearchExportTime.builder()
                                    .formattedExportTime(creationTimeProvider.formatTime("EEE, d MMM yyyy, hh:mm a", currentTime))
                                    .fileDateFormat(creationTimeProvider.formatTime("yyyy-MM-dd_HH-mm", currentTime))
                                    .build(),
                            command.getUsername()),
                    command.getSenderTargets());
        } catch (SearchProcessorException | BackupExporterException | ValidationException e) {
            // Only these three exception types are wrapped, and other runtime exceptions propagate
            // unchanged. The wrapper keeps the cause and its message.
            log.warn("Failed to send config search.", e);
            throw new BackupUseCaseException(e.getMessage(), e);
        }

    }
}
