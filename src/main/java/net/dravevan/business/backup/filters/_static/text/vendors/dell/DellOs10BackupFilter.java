/*
 * Covers only the Dell OS10 device type, passing configuration text and a timestamp pattern to
 * TextBackupFilterHelper with a lead-line limit of 5 and returning its result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.dell;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter for Dell OS10 devices
 */
public final class DellOs10BackupFilter implements TextBackupFilter {

    // matches the timestamp of the config change / update comment line
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)!.+config.+(?:change|update) ?(.+\\d{2}:\\d{2}:\\d{2} \\d{4})");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.DELL_OS10);
    }

    @Override
    public String filterDynamicContent(final String original) {
        // Unlike the FTOS/RTOS pattern, this capture group ends at the four-digit year instead of
        // needing more text after it, and the limit here is 5 rather than 10.
        return new TextBackupFilterHelper(original).filterLeadLines(FILTER_REGEX, 5).getResult();
    }

}
