/*
 * Handles CALIX_OCCAMOS backups with two helper steps run in this order. A lead-line step takes
 * the creation timestamp, then a trail-line step takes the md5 checksum, each with a count of 5,
 * and the helper's result is returned.
 */
package net.dravevan.business.backup.filters._static.text.vendors.calix;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CALIX_OCCAMOS backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class CalixOccamosBackupFilter implements TextBackupFilter {

    /**
     * Only the first letter of "created" may be either case. The space after "!" and the
     * fractional seconds are optional, so "!Created 01/05/17 12:00:49.123" gives group 1 "01/05/17
     * 12:00:49.123".
     */
    private final static Pattern FILTER_REGEX_1 = Pattern.compile("! ?[Cc]reated (\\d{2}\\/\\d{2}\\/\\d{2} \\d{2}:\\d{2}:\\d{2}(?:\\.\\d+)?)");
    /**
     * Matching is case-insensitive, so "! MD5-Checksum 9f3a" gives group 1 "9f3a". The group
     * accepts any letters and digits, not just hex.
     */
    private final static Pattern FILTER_REGEX_2 = Pattern.compile("(?i)! ?md5-checksum ([a-z\\d]+)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CALIX_OCCAMOS);
    }

    @Override
    public String filterDynamicContent(String currentBackupContent) {
        return new TextBackupFilterHelper(currentBackupContent)
                .filterLeadLines(FILTER_REGEX_1, 5)
                .filterTrailLines(FILTER_REGEX_2, 5)
                .getResult();
    }
}
