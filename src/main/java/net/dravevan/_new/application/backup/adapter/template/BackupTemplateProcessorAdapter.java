package net.dravevan._new.application.backup.adapter.template;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan._new.application.backup.projection.SearchAdjustedBackup;
import net.dravevan._new.application.backup.use_case.BackupSearchResult;
import net.dravevan._new.application.backup.use_case._internal.export.FileExtension;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan._new.application.backup.use_case.command.SearchExportTime;

/**
 * Template processing adapter for backup search based operations
 */
public interface BackupTemplateProcessorAdapter {

    /**
     * Processes the backup search matches into the specified template.
     *
     * @param templateType type of template that the results are to be processed into
     * @param searchExportOptions specified options on what or how the results should be inserted into the template
     * @param backupSearchResult search result
     * @param searchExportTime time of export
     * @param backups retrieved backups
     * @param username accounts username
     * @param totalPages original search total pages
     * @param pageIndex original search page index
     * @return String representation of the processed template
     */
    String processBackupSearchResult(final FileExtension templateType,
                                     @NonNull final SearchExportOptions searchExportOptions,
                                     @NonNull final BackupSearchResult backupSearchResult,
                                     @NonNull final SearchExportTime searchExportTime,
                                     @NonNull final Collection<SearchAdjustedBackup> backups,
                                     final String username,
                                     final int totalPages,
                                     final int pageIndex);

}
