/*
 * Runs the export search over each backup candidate's content and hands all results to the file
 * processor, which turns them into one downloadable file. One Searchable builder carries the
 * shared search settings, and each candidate supplies only its text. Each search output is joined
 * with the candidate's backup and device fields, and the results are gathered into a single page
 * together with the original request. The clock is read once and formatted two ways, for display
 * and for the file name. Exceptions from either processor are not caught here and reach the
 * caller.
 */
package net.dravevan._new.application.backup.adapter.component.export;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.processor.file.BackupFileProcessor;
import net.dravevan._new.application.backup.adapter.component.export.processor.file.BackupFileProcessorException;
import net.dravevan._new.application.backup.adapter.component.export.processor.text.BackupTextProcessor;
import net.dravevan._new.application.backup.adapter.component.export.processor.text.BackupTextProcessorException;
import net.dravevan._new.application.backup.adapter.component.export.processor.text.SearchOutput;
import net.dravevan._new.application.backup.adapter.component.export.processor.text.Searchable;
import net.dravevan.data.repository.backup.search.SearchBackupCandidate;
import net.dravevan.data.repository.backup.search.SearchSpecification;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan._new.application.backup.use_case.command.SearchExportTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class BackupExporterImpl implements BackupExporter {

    private static final Logger log = LoggerFactory.getLogger(BackupExporterImpl.class);

    @NonNull
    private final BackupTextProcessor backupTextProcessor;
    @NonNull
    private final BackupFileProcessor backupFileProcessor;
    @NonNull
    private final TimeFormatter timeFormatter;

    /**
     * PageRequest.of rejects a size below one, so the page size is clamped with Math.max. An empty
     * candidate set still yields a valid empty page, which the file processor renders as a single
     * empty document.
     */
    @Override
    public BackupFile export(@NonNull BackupExportRequest backupExportRequest, @NonNull Set<SearchBackupCandidate> backupCandidates, @NonNull SearchExportOptions searchExportOptions, @NonNull String accountUsername) throws BackupFileProcessorException, BackupTextProcessorException {
        log.debug("[export] export Config search request = '{}' and export search options = '{}'", backupExportRequest, searchExportOptions);

        SearchSpecification searchSpecification = backupExportRequest.getSearchSpecification();

        // Results keep the iteration order of the given Set, and that order decides which results
        // land on which page when the file processor splits them.
        List<AdjustedBackupContent> adjustedBackupContentList = new LinkedList<>();

        // One builder is reused across the loop. Only the text changes per candidate; the regex,
        // invert and term settings stay as set here, the context lines are the export's own.
        Searchable.SearchableBuilder builder = Searchable.builder()
                .regexSearch(searchSpecification.isRegexSearch())
                .invertSearch(searchSpecification.isInvertSearch())
                .contextLinesSize(searchExportOptions.getContextSize())
                .searchTerm(searchSpecification.getSearchTerm());

        for (SearchBackupCandidate backupCandidate : backupCandidates) {

            // Each build() creates a new Searchable from the builder's current values, so
            // overwriting the text is enough to search the next candidate. The content bytes are
            // decoded as UTF-8.
            Searchable searchable = builder
                    .text(new String(backupCandidate.getContent(), StandardCharsets.UTF_8))
                    .build();

            // A BackupTextProcessorException here ends the whole export, and no partial file is
            // produced.
            SearchOutput searchOutput = backupTextProcessor.search(searchable);

            // Carrying the device address is required: the file processor groups results by it,
            // and a null address there makes the export fail.
            AdjustedBackupContent adjustedBackupContent = AdjustedBackupContent.builder()
                    .backupId(backupCandidate.getBackupId())
                    .backupCreateTime(backupCandidate.getBackupCreateTime())
                    .backupValidUntil(backupCandidate.getBackupValidUntil())
                    .deviceId(backupCandidate.getDeviceId())
                    .deviceAddress(backupCandidate.getDeviceAddress())
                    .deviceDescription(backupCandidate.getDeviceDescription())
                    .zoneName(backupCandidate.getZoneName())
                    .searchOutput(searchOutput)
                    .build();

            adjustedBackupContentList.add(adjustedBackupContent);
        }

        // All results go into one page whose size equals the element count, and is at least one. The
        // file processor then splits them by its own page limit, not by this page.
        BackupContentProcessedResult backupContentProcessedResult = BackupContentProcessedResult.builder()
                .backupExportRequest(backupExportRequest)
                .adjustedBackupContent(new PageImpl<>(adjustedBackupContentList, PageRequest.of(0, Math.max(1, adjustedBackupContentList.size())), adjustedBackupContentList.size()))
                .build();

        log.debug("[export] Config search result is ready to transform into exportable files");

        // Reading the time once keeps both strings on the same minute. The display pattern uses a
        // 12-hour clock with AM/PM, and the file pattern uses a 24-hour clock with only hyphens
        // and an underscore as separators.
        long currentTime = System.currentTimeMillis();

        return backupFileProcessor.createFile(
                backupContentProcessedResult,
                searchExportOptions,
                SearchExportTime.builder()
                        .formattedExportTime(timeFormatter.formatTime("EEE, d MMM yyyy, hh:mm a", currentTime))
                        .fileDateFormat(timeFormatter.formatTime("yyyy-MM-dd_HH-mm", currentTime)).build(),
                accountUsername);
    }
}
