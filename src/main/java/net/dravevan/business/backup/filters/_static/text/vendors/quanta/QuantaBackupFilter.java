/*
 * Strips uptime and current-time comment lines from Quanta switch backups by running the shared
 * helper's lead-line filter with two patterns, passing 8 as its second argument each time.
 */
package net.dravevan.business.backup.filters._static.text.vendors.quanta;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class QuantaBackupFilter implements TextBackupFilter {

    /**
     * Case-insensitive; for "! System Up-Time: 5 days" group 1 is "5 days", because the possessive
     * separator run keeps the colon and space out of the group.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?i)! ?System up[ -]?time[: ]*+(.+)");
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?i)! ?Current.+time[: ]*+(.+)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.QUANTA_SWITCH);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return new TextBackupFilterHelper(original).filterLeadLines(FILTER_REGEX_1, 8)
                .filterLeadLines(FILTER_REGEX_2, 8)
                .getResult();
    }
}
