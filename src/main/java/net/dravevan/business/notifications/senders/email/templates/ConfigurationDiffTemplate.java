/*
 * Supplies the data model for the configuration diff email template. getTemplatePath names the
 * template file, and asModelMap builds a fresh map on each call from the builder-set fields, the
 * application name and the two backups' creation times formatted as text.
 */
package net.dravevan.business.notifications.senders.email.templates;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Builder;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.support.html.TemplatedObject;
import net.dravevan.data.schema.backup.BackupEntity;

@SuppressWarnings("ALL")
@Builder
public class ConfigurationDiffTemplate implements TemplatedObject {

    private static final String CONFIGURATION_DIFF_TEMPLATE = "configuration_diff.ftl";

    /**
     * Uses a 12-hour clock with an AM/PM marker and US English day and month names.
     * SimpleDateFormat is not thread-safe, so one instance should not format from several threads
     * at once.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.US);

    private final String fqdn;
    private final boolean scheduled;
    private final BackupEntity origBackup;
    private final BackupEntity revBackup;
    private final String diffTable;
    private final boolean showFqdnInText;
    private final boolean multiDeviceDiff;

    @Override
    public String getTemplatePath() {
        return CONFIGURATION_DIFF_TEMPLATE;
    }

    @Override
    public Map<String, Object> asModelMap() {
        Map<String, Object> model = new HashMap<>();

        model.put("scheduled", scheduled);
        model.put("applicationName", ApplicationName.VALUE);
        model.put("origBackup", origBackup);
        model.put("revBackup", revBackup);
        model.put("diffTable", diffTable);
        model.put("fqdn", fqdn);
        model.put("showFqdnInText", showFqdnInText);
        model.put("multiDeviceDiff", multiDeviceDiff);
        // createTime is read as seconds since the epoch and multiplied by 1000 into milliseconds
        // for Date, in long arithmetic, and formatted in the JVM default time zone. Both backups
        // must be non-null here.
        model.put("origBackupDate", dateFormat.format(new Date(origBackup.getCreateTime() * 1000L)));
        model.put("revBackupDate", dateFormat.format(new Date(revBackup.getCreateTime() * 1000L)));

        return model;
    }
}
