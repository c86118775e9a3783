/*
 * Covers CISCO_MDS, CISCO_NEXUS and CISCO_NXOS. It applies a lead-line helper step with a count of
 * 5 on the "! time:" header, then a whole-backup step on the NTP clock-period line, and returns
 * the helper's result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.cisco;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CISCO MDS/NEXUS/NXOS devices backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class CiscoNxosBackupFilter implements TextBackupFilter {

    /**
     * " {1,2}" before the day and before the hour lets padded fields match, so "!Time: Mon Jan  5
     * 2:00:49 2017" gives group 1 "Mon Jan  5  2:00:49 2017"; matching is case-insensitive.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?i)! ?time: ([a-z]{3} [a-z]{3} {1,2}\\d{1,2} {1,2}\\d{1,2}:\\d{2}:\\d{2} \\d{4})");
    /**
     * (?m) ties the match to line starts, and group 1 holds only the digits, so the keyword stays
     * outside the group.
     */
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?m)^ntp clock-period (\\d+)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.CISCO_MDS);
        compatibleDevices.add(DeviceType.CISCO_NEXUS);
        compatibleDevices.add(DeviceType.CISCO_NXOS);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return new TextBackupFilterHelper(currentBackupContent)
                .filterLeadLines(FILTER_REGEX_1, 5)
                .filterWholeBackup(FILTER_REGEX_2)
                .getResult();
    }
}
