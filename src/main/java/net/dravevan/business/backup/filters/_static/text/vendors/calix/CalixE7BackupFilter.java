/*
 * Handles CALIX_E7 backups. It runs one whole-backup helper step keyed on the "Topology changed"
 * timestamp and returns the helper's result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.calix;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CALIX_E7 backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class CalixE7BackupFilter implements TextBackupFilter {

    /**
     * Group 1 captures the slash-separated date and time. For "Topology changed   : 2017/01/05
     * 12:00:49" it captures "2017/01/05 12:00:49", since " +" accepts any run of spaces before the
     * colon; the pattern is case-sensitive.
     */
    private final static Pattern FILTER_REGEX = Pattern.compile("Topology changed +: (\\d{4}\\/\\d{2}\\/\\d{2} \\d{2}:\\d{2}:\\d{2})");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CALIX_E7);
    }

    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return new TextBackupFilterHelper(currentBackupContent)
                .filterWholeBackup(FILTER_REGEX)
                .getResult();
    }
}
