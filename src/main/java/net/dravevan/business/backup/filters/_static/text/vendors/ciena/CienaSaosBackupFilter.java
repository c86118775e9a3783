/*
 * Handles CIENA_SAOS backups with two lead-line helper steps, each with a count of 10. The first
 * is keyed on the "! created:" timestamp and the second on the "! on terminal:" line, and the
 * helper's result is returned.
 */
package net.dravevan.business.backup.filters._static.text.vendors.ciena;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CIENA_SAOS backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class CienaSaosBackupFilter implements TextBackupFilter {

    /**
     * Matching is case-insensitive. " +" allows padding after the colon and " {1,2}" allows a
     * padded single-digit day, so "! Created:  Mon Jan  5 12:00:49 2017" gives group 1 "Mon Jan  5
     * 12:00:49 2017".
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?i)! created: +([a-z]{3} [a-z]{3} {1,2}\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4})");
    /**
     * The possessive " ++" takes every space before the group, so group 1 never starts with a
     * space. ".*" then takes the rest of the line, which may be empty.
     */
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?i)! on terminal: ++(.*)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CIENA_SAOS);
    }


    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return new TextBackupFilterHelper(currentBackupContent)
                .filterLeadLines(FILTER_REGEX_1, 10)
                .filterLeadLines(FILTER_REGEX_2, 10)
                .getResult();
    }
}
