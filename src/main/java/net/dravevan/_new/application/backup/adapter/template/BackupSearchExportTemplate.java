/*
 * Collects everything a backup search export needs and gives it to a template processor as a model
 * map keyed by name. The HTML template is chosen when the file extension is HTML, and the YAML
 * template in every other case. Instances are made through the Lombok builder, and each field
 * marked non-null must be set or building throws. The map keys are the names the templates read,
 * so renaming a key changes what the template sees.
 */
package net.dravevan._new.application.backup.adapter.template;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.backup.projection.SearchAdjustedBackup;
import net.dravevan._new.application.backup.use_case._internal.export.FileExtension;
import net.dravevan._new.application.backup.use_case.command.BackupFilter;
import net.dravevan._new.application.backup.use_case.command.DeviceFilter;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan._new.application.backup.use_case.command.SearchSpecification;
import net.dravevan.common.support.html.TemplatedObject;

@Builder
public final class BackupSearchExportTemplate implements TemplatedObject {

    private static final String BACKUP_SEARCH_EXPORT_HTML_TEMPLATE = "backup_search_export_html_template.ftl";
    private static final String BACKUP_SEARCH_EXPORT_YAML_TEMPLATE = "backup_search_export_yaml_template.ftl";

    /**
     * Each instance gets its own formatter because SimpleDateFormat keeps mutable state. It prints
     * a 12-hour clock with an AM/PM marker and US English day and month names. Since the field is
     * final and initialized here, the builder does not take it as an input.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.US);

    @NonNull
    private final FileExtension fileExtension;

    @NonNull
    private final SearchExportOptions   searchExportOptions;
    @NonNull
    private final SearchSpecification searchSpecification;
    @NonNull
    private final BackupFilter        backupFilter;
    @NonNull
    private final DeviceFilter        deviceFilter;

    @NonNull
    private final Map<String, List<SearchAdjustedBackup>> searchAdjustedBackups;

    @NonNull
    private final Integer totalPages;

    @NonNull
    private final Integer pageIndex;

    @NonNull
    private final String        username;
    @NonNull
    private final String        applicationName;
    @NonNull
    private final String        dravevanVersion;
    @NonNull
    private final String        fqdn;
    @NonNull
    private final String        timestamp;

    @Override
    public String getTemplatePath() {
        // Only an exact HTML match selects the HTML template, so YAML and any other extension
        // render with the YAML template.
        return fileExtension.equals(FileExtension.HTML) ? BACKUP_SEARCH_EXPORT_HTML_TEMPLATE : BACKUP_SEARCH_EXPORT_YAML_TEMPLATE;
    }

    @Override
    public Map<String, Object> asModelMap() {
        final Map<String, Object> model = new HashMap<>();

        model.put("backupFilter", this.backupFilter);
        model.put("deviceFilter", this.deviceFilter);
        model.put("searchSpecification", this.searchSpecification);
        // The filter bounds are read as seconds since the epoch and multiplied by 1000 to get the
        // milliseconds Date expects, so a value of 1,000 becomes 1,000,000 ms. The result is
        // formatted in the JVM's default time zone.
        model.put("dateFormatSince", this.dateFormat.format(new Date(this.backupFilter.getSince() * 1000L)));
        model.put("dateFormatUntil", this.dateFormat.format(new Date(this.backupFilter.getUntil() * 1000L)));
        model.put("searchAdjustedBackups", this.searchAdjustedBackups);
        model.put("totalPages", this.totalPages);
        model.put("pageIndex", this.pageIndex);
        model.put("searchExportOptions", this.searchExportOptions);
        model.put("username", this.username);
        model.put("applicationName", this.applicationName);
        model.put("dravevanVersion", this.dravevanVersion);
        model.put("fqdn", this.fqdn);
        model.put("timestamp", this.timestamp);

        return model;
    }
}
