/*
 * Handles BROCADE_FOS backups. It builds a helper from the backup text, passes it the "date = ..."
 * timestamp pattern and a count of 10 in one lead-line step, and returns the helper's result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.brocade;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * BROCADE_FOS backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class BrocadeFosBackupFilter implements TextBackupFilter {

    // Example: Mon Jan  5 12:00:49 2017
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)date = ([a-z]{3} [a-z]{3} {1,2}\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4})");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Collections.singleton gives an immutable one-element set, so a caller that tries to add
        // another device type gets an UnsupportedOperationException.
        return Collections.singleton(DeviceType.BROCADE_FOS);
    }


    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return new TextBackupFilterHelper(currentBackupContent)
                .filterLeadLines(FILTER_REGEX, 10)
                .getResult();
    }
}
