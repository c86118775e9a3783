package net.dravevan._new.application.backup.adapter.component.export;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.processor.file.BackupFileProcessorException;
import net.dravevan._new.application.backup.adapter.component.export.processor.text.BackupTextProcessorException;
import net.dravevan.data.repository.backup.search.SearchBackupCandidate;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;

/**
 * Turns search results into one file. The request and options control filtering and layout, and
 * rootTitle names the result.
 */
public interface BackupExporter {

    /**
     * Export backup content from search using a {@link BackupExportRequest} and
     * {@link SearchExportOptions}.
     *
     * @param backupExportRequest request
     * @param searchBackupCandidates search results
     * @param searchExportOptions export options
     * @param rootTitle name of the result
     * @return {@link BackupFile} with the exported content
     * @throws BackupFileProcessorException if the file processing fails
     * @throws BackupTextProcessorException if the text processing fails
     */
    BackupFile export(@NonNull BackupExportRequest backupExportRequest,
                      @NonNull Set<SearchBackupCandidate> searchBackupCandidates,
                      @NonNull SearchExportOptions searchExportOptions,
                      @NonNull String rootTitle) throws BackupFileProcessorException, BackupTextProcessorException;

}
