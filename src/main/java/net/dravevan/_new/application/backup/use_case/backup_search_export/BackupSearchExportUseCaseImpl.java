/*
 * Runs a backup search and turns its result into export data. export validates the request,
 * searches persistence with the injected search processor, and returns an empty result when
 * nothing matched. Otherwise it passes the result, the export options, two formatted timestamps
 * and the username to the exporter. Failures of the three caught exception types are logged and
 * rethrown as BackupUseCaseException.
 */
package net.dravevan._new.application.backup.use_case.backup_search_export;

import net.dravevan._new.ValidationException;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backup search and export use case implementation.
 */
@lombok.Builder
public final class BackupSearchExportUseCaseImpl implements BackupSearchExportUseCase {

    private static final Logger log = LoggerFactory.getLogger(BackupSearchExportUseCaseImpl.class);

    @lombok.NonNull
    private final BackupPersistence persistence;
    @lombok.NonNull
    private final SearchProcessor searchProcessor;
    @lombok.NonNull
    private final BackupExporter backupExporter;
    @lombok.NonNull
    private final BackupSearchRequestValidator backupSearchRequestValidator;
    @lombok.NonNull
    private final TimeFormatter timeFormatter;

    /**
     * @see BackupSearchExportUseCase#export(BackupSearchExportCommand)
     */
    @Override
    public BackupSearchExport export(@lombok.NonNull BackupSearchExportCommand command) throws BackupUseCaseException {
        log.debug("[export] export backup search command = '{}'", command);
        try {
            // Runs before the search, so an invalid request throws ValidationException and never
            // reaches persistence.
            backupSearchRequestValidator.validate(command.getBackupSearchRequest());

            BackupSearchResult backupSearchResult = persistence.search(command.getBackupSearchRequest(), searchProcessor);
            // When nothing matched, the exporter is never called, and the returned export has null
            // data.
            if (backupSearchResult.isEmpty()) {
                log.debug("[export] Config search result is empty");
                return BackupSearchExport.emptyResult();
            }

            log.debug("[export] Config search result have been fetched and ready to transform into exportable files");
            // The clock is read once, so both formatted strings describe the same instant. Two
            // separate reads could fall on either side of a minute boundary and give a display
            // time and a file date that disagree.
            long currentTime = System.currentTimeMillis();

            // The display pattern uses a 12-hour clock with an AM/PM marker. The file pattern uses
            // a 24-hour clock joined by hyphens and an underscore, with no spaces or colons, so it
            // can go into file names.
            return BackupSearchExport.builder()
                    .exportData(
                            backupExporter.prepareExportData(
                                    backupSearchResult,
                                    command.getSearchExportOptions(),
                                    SearchExportTime.builder()
                                            .formattedExportTime(timeFormatter.formatTime("EEE, d MMM yyyy, hh:mm a", currentTime))
                                            .fileDateFormat(timeFormatter.formatTime("yyyy-MM-dd_HH-mm", currentTime))
                                            .build(),
                                    command.getUsername()
                            )
                    )
                    .build();
        } catch (SearchProcessorException | BackupExporterException | ValidationException e) {
            // Only these three exception types are wrapped; any other exception, including
            // unchecked ones, propagates unchanged and is not logged here.
            log.warn("Failed to export config search.", e);
            // Keeps the original message and attaches the caught exception as the cause.
            throw new BackupUseCaseException(e.getMessage(), e);
        }
    }

}
