/*
 * Defines the step that turns processed search results into one BackupFile, given the export
 * options, the preformatted export times and the requesting user's name; any failure is reported
 * as the checked BackupFileProcessorException.
 */
package net.dravevan._new.application.backup.adapter.component.export.processor.file;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.BackupContentProcessedResult;
import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan._new.application.backup.use_case.command.SearchExportTime;

public interface BackupFileProcessor {

    BackupFile createFile(@NonNull BackupContentProcessedResult backupSearchResult,
                          @NonNull SearchExportOptions searchExportOptions,
                          @NonNull SearchExportTime fileCreationTime,
                          @NonNull String username) throws BackupFileProcessorException;
}
