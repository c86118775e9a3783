/*
 * Renders a backup search result as an export document. Matched backups are grouped by device
 * address and zone, and that grouping is placed in a BackupSearchExportTemplate together with the
 * request's filters, the paging values, the user name and application metadata. The template
 * processor renders it and its output string is returned. The template processor and the
 * application object are required builder inputs, and this class holds no other state.
 */
package net.dravevan._new.application.backup.adapter.template;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.backup.projection.SearchAdjustedBackup;
import net.dravevan._new.application.backup.use_case.BackupSearchResult;
import net.dravevan._new.application.backup.use_case._internal.export.FileExtension;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan._new.application.backup.use_case.command.SearchExportTime;
import net.dravevan.common.support.html.TemplateProcessor;
import net.dravevan.system.Dravevan;
import net.dravevan.unsorted.ApplicationName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backup template processor implementation
 */
@Builder
public class BackupTemplateProcessorAdapterImpl implements BackupTemplateProcessorAdapter {

    private static final Logger log = LoggerFactory.getLogger(BackupTemplateProcessorAdapterImpl.class);

    /**
     * Renders the filled template object into the string this adapter returns.
     */
    @NonNull
    private final TemplateProcessor templateProcessor;

    /**
     * Supplies the version and the fully qualified domain name placed in the export header data.
     */
    @NonNull
    private final Dravevan dravevan;

    /**
     * Each group key joins the device address and the zone name with " - ", so a backup with
     * address "dev-a" in zone "zone1" lands under "dev-a - zone1". The LinkedHashMap keeps groups
     * in the order in which each key first appears in the input, and toList keeps backups inside a
     * group in input order, so the caller's ordering carries into the export. A null address or
     * zone shows up as the text "null" in the key.
     */
    @Override
    public String processBackupSearchResult(final FileExtension templateType,
                                            @NonNull final SearchExportOptions searchExportOptions,
                                            @NonNull final BackupSearchResult backupSearchResult,
                                            @NonNull final SearchExportTime searchExportTime,
                                            @NonNull final Collection<SearchAdjustedBackup> backups,
                                            final String username,
                                            final int totalPages,
                                            final int pageIndex) {


        // grouping backups per device address and zone
        final Map<String, List<SearchAdjustedBackup>> transformedBackups = backups.stream()
                .collect(Collectors.groupingBy(
                        x -> x.getDeviceAddress() + " - " + x.getZoneName(),
                        LinkedHashMap::new,
                        Collectors.toList()
                ));

        // The filters and the search specification come from the request stored in the search
        // result. The page values are passed through unchanged. The domain name is read only when
        // the application reports it as available.
        return this.templateProcessor.process(
                BackupSearchExportTemplate.builder()
                                          .fileExtension(templateType)
                                          .backupFilter(backupSearchResult.getBackupSearchRequest().getBackupFilter())
                                          .deviceFilter(backupSearchResult.getBackupSearchRequest().getDeviceFilter())
                                          .searchSpecification(
                                                  backupSearchResult.getBackupSearchRequest().getSearchSpecification())
                                          .searchAdjustedBackups(transformedBackups)
                                          .totalPages(totalPages)
                                          .pageIndex(pageIndex)
                                          .searchExportOptions(searchExportOptions)
                                          .username(username)
                                          .applicationName(ApplicationName.VALUE)
                                          .dravevanVersion(this.dravevan.getVersion())
                                          .fqdn(this.dravevan.getFQDN().isAvailable() ? this.dravevan.getFQDN().getValue() : null)
                                          .timestamp(searchExportTime.getFormattedExportTime())
                                          .build()
        );
    }
}
