/*
 * Handles CISCO_WLC backups with four helper steps. The "# WLC config" timestamp pattern goes to
 * both a lead-line and a trail-line step, each with a count of 5. Whole-backup steps then run on
 * transfer filename lines and on CDP_REGEX.
 */
package net.dravevan.business.backup.filters._static.text.vendors.cisco;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CISCO_WLC backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class CiscoWlcBackupFilter implements TextBackupFilter {

    /**
     * The optional angle brackets are captured with the date. "# WLC config created <Mon Jan  5
     * 12:00:49 2017>" gives group 1 "<Mon Jan  5 12:00:49 2017>".
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)# WLC config .+?(<?[a-z]{3} [a-z]{3} {1,2}\\d{1,2} {1,2}\\d{1,2}:\\d{2}:\\d{2} \\d{4}>?)");
    /**
     * Group 1 leaves out ".cfg" and needs a newline right after it, so "transfer upload filename
     * wlc1.cfg\n" captures "wlc1". The same line at the end of the text, with no trailing newline,
     * does not match.
     */
    private static final Pattern FILENAME_REGEX = Pattern.compile("(?i)transfer (?:upload|download) filename (.+?)\\.cfg\n");
    private static final Pattern CDP_REGEX = Pattern.compile("(?i)!.+? \\d\\/\\d\\/\\d (\\d+) R? ?S? ?I?(?:.+?)?.+?\\/\\d+\n?");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CISCO_WLC);
    }


    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return new TextBackupFilterHelper(currentBackupContent)
                .filterLeadLines(FILTER_REGEX, 5)
                .filterTrailLines(FILTER_REGEX, 5)
                .filterWholeBackup(FILENAME_REGEX)
                .filterWholeBackup(CDP_REGEX)
                .getResult();
    }
}
