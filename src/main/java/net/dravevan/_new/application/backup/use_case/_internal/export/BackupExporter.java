/*
 * Contract for turning a backup search result, export options, export time and username into a
 * named, typed byte payload, with any failure reported through BackupExporterException.
 */
package net.dravevan._new.application.backup.use_case._internal.export;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.BackupSearchResult;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan._new.application.backup.use_case.command.SearchExportTime;

public interface BackupExporter {

    BackupSearchExportData prepareExportData(
            @NonNull BackupSearchResult backupSearchResult,
            @NonNull SearchExportOptions searchExportOptions,
            @NonNull SearchExportTime searchExportTime,
            @NonNull String username) throws BackupExporterException;
}
