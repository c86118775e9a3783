/*
 * Immutable input for downloading search results, pairing an export request with export options;
 * both are required, so building with either one null throws.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search_download;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.backup.adapter.component.export.BackupExportRequest;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;

@Value
@Builder
public class BackupSearchDownloadCommand {

    @NonNull
    BackupExportRequest backupExportRequest;

    @NonNull
    SearchExportOptions searchExportOptions;

    /**
     * Replaces the generated toString; the download use case logs this text at debug level.
     */
    @Override
    public String toString() {
        return "BackupSearchDownloadCommand{backupExportRequest=" + backupExportRequest + ", searchExportOptions="
                + searchExportOptions + '}';
    }

}
