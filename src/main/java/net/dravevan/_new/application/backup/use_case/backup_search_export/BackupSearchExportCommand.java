/*
 * Immutable input for the backup search export use case, carrying the search request, export
 * options and requesting username. Lombok generates the builder, the getters and null checks that
 * reject any of the three fields missing.
 */
package net.dravevan._new.application.backup.use_case.backup_search_export;

import net.dravevan._new.application.backup.use_case.command.BackupSearchRequest;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;

/**
 * Use case command representation.
 */
@lombok.Value
@lombok.Builder
public class BackupSearchExportCommand {

    /**
     * Configuration search request.
     */
    @lombok.NonNull
    BackupSearchRequest backupSearchRequest;
    /**
     * Export configuration.
     */
    @lombok.NonNull
    SearchExportOptions searchExportOptions;
    /**
     * Username requesting the action.
     */
    @lombok.NonNull
    String username;

    @Override
    public String toString() {
        // The use case logs this text at debug level, so the username and the full request and
        // options appear in that log line.
        return "ExportBackupSearchCommand{" +
                "backupSearchRequest=" + backupSearchRequest +
                ", searchExportOptions=" + searchExportOptions +
                ", username=" + username +
                '}';
    }

}
