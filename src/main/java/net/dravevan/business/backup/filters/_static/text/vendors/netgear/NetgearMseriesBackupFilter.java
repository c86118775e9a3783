/*
 * Targets uptime and SNTP time comment lines in Netgear M-series backups, passing each pattern
 * with a limit of 10 to the helper's lead-line filter, uptime first.
 */
package net.dravevan.business.backup.filters._static.text.vendors.netgear;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Applies supplemental filters to overall backups without deleting data.
 */
public final class NetgearMseriesBackupFilter implements TextBackupFilter {

    /**
     * Group 1 includes any quotes; for !System up time: 3 days it is 3 days, while for !System up
     * time "1 day" it is "1 day" with quotes.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?im)^!System up time\\h?:?\\h+(\"?.+?(?:\"|$))");
    /**
     * With m set, the lazy group still reaches line end, so group 1 is the whole remainder after
     * the optional colon and blanks.
     */
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?im)^!Current SNTP Synchronized Time\\h?:?\\h*(.+?)$");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.NETGEAR_M_SERIES);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX_1, 10)
                .filterLeadLines(FILTER_REGEX_2, 10)
                .getResult();
    }
}
