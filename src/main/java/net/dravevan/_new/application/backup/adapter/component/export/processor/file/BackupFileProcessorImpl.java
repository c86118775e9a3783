/*
 * Renders processed search results through a template, producing either a single HTML or YAML
 * document or, when the results exceed the page limit, a ZIP archive with one document per page of
 * results. Each document comes from getProcessedText, which groups its results by device address
 * and passes them to the template processor together with the request's filters, the page numbers,
 * the user and the system details. All output is collected in an in-memory buffer that becomes the
 * BackupFile's bytes.
 */
package net.dravevan._new.application.backup.adapter.component.export.processor.file;

import com.google.common.collect.Lists;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.AdjustedBackupContent;
import net.dravevan._new.application.backup.adapter.component.export.BackupContentProcessedResult;
import net.dravevan._new.application.backup.adapter.component.export.BackupExportRequest;
import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.support.html.TemplateProcessor;
import net.dravevan.system.Dravevan;
import net.dravevan._new.application.backup.use_case._internal.export.FileExtension;
import net.dravevan._new.application.backup.use_case.command.ExportFileType;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan._new.application.backup.use_case.command.SearchExportTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class BackupFileProcessorImpl implements BackupFileProcessor {

    private static final Logger log = LoggerFactory.getLogger(BackupFileProcessorImpl.class);

    @NonNull
    private final TemplateProcessor templateProcessor;
    @NonNull
    private final Dravevan dravevan;
    /**
     * Maximum number of results in one rendered document; it is compared with the total element
     * count and used as the divisor and partition size for ZIP pages.
     */
    private final int exportPageLimit;

    @Override
    public BackupFile createFile(@NonNull BackupContentProcessedResult backupSearchResult,
                                 @NonNull SearchExportOptions searchExportOptions,
                                 @NonNull SearchExportTime searchExportTime,
                                 @NonNull String username) throws BackupFileProcessorException {
        log.debug("[prepareExportData] Preparing export data for backupSearchResult = '{}'", backupSearchResult);

        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Page<AdjustedBackupContent> searchAdjustedBackups = backupSearchResult.getAdjustedBackupContent();

            // The zip branch replaces this extension, but the entries inside the archive still use
            // this one.
            FileExtension fileExtensionType = getFileExtension(searchExportOptions);

            // Example with a limit of 100: 100 results give one document marked page 1 of 1, while
            // 101 results give a ZIP. Zero results also take this branch and render empty maps.
            if (searchAdjustedBackups.getTotalElements() <= exportPageLimit) {
                String processedText = getProcessedText(backupSearchResult.getBackupExportRequest(),
                        searchAdjustedBackups.getContent(), searchExportOptions, 1, 1, searchExportTime, username);
                baos.write(processedText.getBytes());
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes below.
                baos.close();
            } else {
                searchOutputToZip(backupSearchResult, searchExportOptions, searchExportTime, username, baos);
                fileExtensionType = FileExtension.ZIP;
            }

            log.info("Export data prepared and ready to be downloaded or sent");

            // The base name has no extension; the zip entries reuse it with a "_Page" suffix and a
            // number.
            return BackupFile.builder()
                    .fileName("ConfigSearch_" + searchExportTime.getFileDateFormat())
                    .fileExtensionType(fileExtensionType)
                    .bytes(baos.toByteArray())
                    .build();

        } catch (Exception e) {
            // Catching Exception also wraps runtime failures from grouping, partitioning or
            // template rendering, so callers only ever see the checked type.
            throw new BackupFileProcessorException("Failed to prepare export data", e);
        }
    }

    private void searchOutputToZip(BackupContentProcessedResult backupSearchResult,
                                   SearchExportOptions searchExportOptions,
                                   SearchExportTime fileCreationTime,
                                   String username,
                                   ByteArrayOutputStream baos) throws IOException {

        log.debug("[searchOutputToZip] Processing search result to zip");

        Page<AdjustedBackupContent> searchAdjustedBackups = backupSearchResult.getAdjustedBackupContent();

        // Ceiling division: with a limit of 100, 250 results give 250 / 100 + 1 = 3 pages, while
        // 200 results give exactly 2. This matches the number of sublists that partition returns.
        int totalPages = (int) ((searchAdjustedBackups.getTotalElements() % exportPageLimit == 0) ? searchAdjustedBackups.getTotalElements() / exportPageLimit :
                (searchAdjustedBackups.getTotalElements() / exportPageLimit) + 1);

        // Sublists are consecutive views of the content list; for 250 results they hold 100, 100
        // and 50 results.
        List<List<AdjustedBackupContent>> searchResultPages = Lists.partition(searchAdjustedBackups.getContent(), exportPageLimit);

        String filename = "ConfigSearch_" + fileCreationTime.getFileDateFormat() + "_Page";

        ZipOutputStream zos = new ZipOutputStream(baos);

        // Pages are passed 1-based together with the total, so the template can show the position
        // of each page, such as 2 of 3.
        for (int i = 0; i < totalPages; i++) {
            String processedText = getProcessedText(backupSearchResult.getBackupExportRequest(),
                    searchResultPages.get(i), searchExportOptions, totalPages, i + 1, fileCreationTime, username);

            // Entries are named like ConfigSearch_<fileDateFormat>_Page1.html, and so on,
            // following page order.
            ZipEntry backupEntry = new ZipEntry(filename + (i + 1) + "." + getFileExtension(searchExportOptions).getFileExtension());

            backupEntry.setSize(processedText.getBytes().length);
            zos.putNextEntry(backupEntry);
            zos.write(processedText.getBytes());
            zos.closeEntry();
        }

        log.debug("[searchOutputToZip] Processing search result to zip finished");
        // Closing writes the archive's central directory into baos; without this step,
        // createFile's toByteArray would return an incomplete ZIP.
        zos.close();
    }

    private FileExtension getFileExtension(SearchExportOptions searchExportOptions) {
        // Only HTML maps to HTML; every other file type falls back to YAML.
        return searchExportOptions.getFileType() == ExportFileType.HTML ? FileExtension.HTML : FileExtension.YAML;
    }

    /**
     * Renders one document for the given results; it is called once in the single-file case and
     * once per page for a ZIP.
     */
    private String getProcessedText(BackupExportRequest backupExportRequest,
                                    Collection<AdjustedBackupContent> backups,
                                    SearchExportOptions searchExportOptions,
                                    int totalPages,
                                    int pageIndex,
                                    SearchExportTime searchExportTime,
                                    String username) {
        log.debug("[getProcessedText] Processing '{}' backups for page number '{}'", backups.size(), pageIndex);

        // The LinkedHashMap keeps device addresses in the order they first appear. groupingBy
        // throws NullPointerException for a null address, which fails the export.
        Map<String, List<AdjustedBackupContent>> transformedBackups = backups.stream().collect(Collectors.groupingBy(
                AdjustedBackupContent::getDeviceAddress,
                LinkedHashMap::new,
                Collectors.toList())
        );
        // Each address maps to its first result, which serves as the device's details; keys are
        // already unique, so toMap never meets a duplicate, but its HashMap does not keep the
        // grouping order.
        Map<String, AdjustedBackupContent> transformedDevices = transformedBackups.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().get(0)));

        // The FQDN falls back to "Unknown" when it is not available; the template output is
        // returned as text and encoded to bytes by the caller.
        return
                templateProcessor.process(
                        BackupFileProcessorTemplate.builder()
                                .fileExtensionType(getFileExtension(searchExportOptions))
                                .backupFilter(backupExportRequest.getBackupFilter())
                                .deviceFilter(backupExportRequest.getDeviceFilter())
                                .searchSpecification(backupExportRequest.getSearchSpecification())
                                .searchAdjustedBackups(transformedBackups)
                                .searchDevices(transformedDevices)
                                .totalPages(totalPages)
                                .pageIndex(pageIndex)
                                .searchExportOptions(searchExportOptions)
                                .username(username)
                                .applicationName(ApplicationName.VALUE)
                                .dravevanVersion(dravevan.getVersion())
                                .fqdn(dravevan.getFQDN().isAvailable() ? dravevan.getFQDN().getValue() : "Unknown")
                                .timestamp(searchExportTime.getFormattedExportTime())
                                .build());
    }
}
