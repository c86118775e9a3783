/*
 * Renders a backup search result into downloadable bytes. prepareExportData compares the result's
 * total element count with exportPageLimit. At or under the limit, the page content is rendered
 * once as a single HTML or YAML document. Above it, the content is split into chunks of
 * exportPageLimit, each rendered by the template adapter and stored as its own zip entry. Both
 * paths write into one in-memory buffer, whose bytes, together with a base name taken from the
 * export time and the chosen extension, form the returned BackupSearchExportData.
 */
package net.dravevan._new.application.backup.use_case._internal.export;

import com.google.common.collect.Lists;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.adapter.template.BackupTemplateProcessorAdapter;
import net.dravevan._new.application.backup.projection.SearchAdjustedBackup;
import net.dravevan._new.application.backup.use_case.BackupSearchResult;
import net.dravevan._new.application.backup.use_case.command.ExportFileType;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan._new.application.backup.use_case.command.SearchExportTime;
import net.dravevan.system.Dravevan;

import org.springframework.data.domain.Page;

@Slf4j
@Builder
public class BackupExporterImpl implements BackupExporter {

    @NonNull
    private final BackupTemplateProcessorAdapter backupTemplateProcessorAdapter;

    @NonNull
    private final Dravevan dravevan;

    /**
     * Largest result exported as a single file, and otherwise the number of backups per zip entry.
     */
    private final int exportPageLimit;

    @Override
    public BackupSearchExportData prepareExportData(
            @NonNull BackupSearchResult backupSearchResult,
            @NonNull SearchExportOptions searchExportOptions,
            @NonNull SearchExportTime searchExportTime,
            @NonNull String username) throws BackupExporterException {

        log.debug("[prepareExportData] Preparing export data for backupSearchResult = '{}'", backupSearchResult);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            Page<SearchAdjustedBackup> searchAdjustedBackups = backupSearchResult.getSearchAdjustedBackups();

            // Starts as HTML or YAML from the options and is replaced by ZIP only in the archive
            // branch, so the returned extension matches the bytes in both paths.
            FileExtension fileExtension = getFileExtension(searchExportOptions);

            // a single file if the search result fits within the export page limit, otherwise a zip archive of pages
            if (searchAdjustedBackups.getTotalElements() <= exportPageLimit) {

                // With a limit of 100 and exactly 100 total elements this branch runs, because the
                // test is inclusive; the whole page content is rendered as page 1 of 1.
                String processedText = getProcessedText(
                        backupSearchResult,
                        backupSearchResult.getSearchAdjustedBackups().getContent(),
                        searchExportOptions,
                        1,
                        1,
                        searchExportTime,
                        username);

                // String.getBytes() without a charset encodes with the platform default charset.
                baos.write(processedText.getBytes());

                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns the written bytes.
                baos.close();
            } else {
                // The zip stream wraps this same buffer, so once searchOutputToZip closes it, baos
                // holds the complete archive.
                searchOutputToZip(backupSearchResult, searchExportOptions, searchExportTime, username, baos);

                fileExtension = FileExtension.ZIP;
            }

            log.info("Export data prepared and ready to be downloaded or sent");
            // The name carries no extension; the extension travels separately in fileExtension.
            return BackupSearchExportData.builder()
                    .fileName("ConfigSearch_" + searchExportTime.getFileDateFormat())
                    .fileExtension(fileExtension)
                    .bytes(baos.toByteArray())
                    .build();
        } catch (Exception e) {
            // Catching Exception wraps IO and runtime failures alike, such as an arithmetic or
            // index error in the zip path, into the checked exporter exception.
            throw new BackupExporterException("Failed to prepare export data", e);
        }
    }

    /**
     * Renders one chunk through the template adapter, passing the whole search result for context
     * along with the chunk and its one-based position among totalPages; the extension handed over
     * is HTML or YAML, never ZIP.
     */
    private String getProcessedText(BackupSearchResult backupSearchResult,
                                    Collection<SearchAdjustedBackup> backups,
                                    SearchExportOptions searchExportOptions,
                                    int totalPages,
                                    int pageIndex,
                                    SearchExportTime searchExportTime,
                                    String username) {

        log.debug("[getProcessedText] Processing '{}' backups for page number '{}'", backups.size(), pageIndex);

        return backupTemplateProcessorAdapter.processBackupSearchResult(
                getFileExtension(searchExportOptions),
                searchExportOptions,
                backupSearchResult,
                searchExportTime,
                backups,
                username,
                totalPages,
                pageIndex);
    }

    private void searchOutputToZip(BackupSearchResult backupSearchResult,
                                   SearchExportOptions searchExportOptions,
                                   SearchExportTime fileCreationTime,
                                   String username,
                                   ByteArrayOutputStream baos) throws IOException {

        log.debug("[searchOutputToZip] Processing search result to zip");

        Page<SearchAdjustedBackup> searchAdjustedBackups = backupSearchResult.getSearchAdjustedBackups();

        // Ceiling division of the total by the limit: 250 elements with a limit of 100 gives 250 %
        // 100 = 50, so 2 + 1 = 3 pages, while exactly 200 gives 2.
        int totalPages = (int) (searchAdjustedBackups.getTotalElements() % exportPageLimit == 0 ?
                searchAdjustedBackups.getTotalElements() / exportPageLimit :
                searchAdjustedBackups.getTotalElements() / exportPageLimit + 1);
        // Lists.partition splits the content into consecutive views of exportPageLimit items, with
        // the last one possibly shorter: 250 items become 100, 100 and 50.
        List<List<SearchAdjustedBackup>> searchResultPages = Lists.partition(backupSearchResult.getSearchAdjustedBackups().getContent(), exportPageLimit);

        String filename = "ConfigSearch_" + fileCreationTime.getFileDateFormat() + "_Page";

        ZipOutputStream zos = new ZipOutputStream(baos);
        // Each iteration renders one chunk and writes it as a complete entry, closing that entry
        // before the next one is opened.
        for (int i = 0; i < totalPages; i++) {

            String processedText = getProcessedText(
                    backupSearchResult,
                    searchResultPages.get(i),
                    searchExportOptions,
                    totalPages,
                    i + 1,
                    fileCreationTime,
                    username);

            // Entry names use the zero-based i while the template receives i + 1, so the first
            // entry is named with _Page0 but rendered as page 1.
            ZipEntry backupEntry = new ZipEntry(filename + (i) + "." + getFileExtension(searchExportOptions).getFileExtension());
            // The declared size is the byte length of the same default-charset encoding that is
            // written below.
            backupEntry.setSize(processedText.getBytes().length);
            zos.putNextEntry(backupEntry);
            zos.write(processedText.getBytes());
            zos.closeEntry();

        }

        log.debug("[searchOutputToZip] Processing search result to zip finished");
        // Closing the zip stream writes the archive's central directory and also closes baos.
        zos.close();
    }


    private FileExtension getFileExtension(SearchExportOptions searchExportOptions) {
        // Only ExportFileType.HTML maps to HTML; every other file type falls back to YAML.
        return searchExportOptions.getFileType() == ExportFileType.HTML ? FileExtension.HTML : FileExtension.YAML;
    }
}
