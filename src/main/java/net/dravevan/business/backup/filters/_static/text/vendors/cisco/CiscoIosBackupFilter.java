/*
 * Serves CISCO_IOS_ROUTER and CISCO_IOS_SWITCH with four helper steps run in order. A lead-line
 * step with a count of 5 takes the config-change header, then three whole-backup steps take the
 * NTP clock-period value and the "Load for" and "Time source is" lines.
 */
package net.dravevan.business.backup.filters._static.text.vendors.cisco;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CISCO_IOS backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class CiscoIosBackupFilter implements TextBackupFilter {

    /**
     * Matching is case-insensitive. "! Last configuration change at 12:00:49 UTC Mon Jan 5 2017"
     * gives group 1 "at 12:00:49 UTC Mon Jan 5 2017".
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?i)!? ?.+config.+(?:changed?|updated?) (.+\\d{2}:\\d{2}:\\d{2}.+)");
    /**
     * (?m) makes ^ match only at the start of a line. "ntp clock-period 17179869" gives group 1
     * "17179869".
     */
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?m)^ntp clock-period (\\d+)");
    /**
     * The inline (?m) makes the later $ stop at the line end. Group 1 takes one or two "%"
     * segments and then the rest of the line, e.g. "5 secs: 2%/0%; 1 min: 1%".
     */
    private static final Pattern SHOW_VLAN_BRIEF_1 = Pattern.compile("Load for (?m)((?:.+?%){1,2}.+?$)");
    /**
     * Group 1 starts after the comma. "Time source is NTP, *12:00:49.123 UTC Mon Jan 5 2017" gives
     * "*12:00:49.123 UTC Mon Jan 5 2017".
     */
    private static final Pattern SHOW_VLAN_BRIEF_2 = Pattern.compile("Time source is .+?, ?(?m)((?:[\\.\\*]?\\d+?[:.]){1,3}.+?$)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.CISCO_IOS_ROUTER);
        compatibleDevices.add(DeviceType.CISCO_IOS_SWITCH);

        return compatibleDevices;
    }


    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return new TextBackupFilterHelper(currentBackupContent)
                .filterLeadLines(FILTER_REGEX_1, 5)
                .filterWholeBackup(FILTER_REGEX_2)
                .filterWholeBackup(SHOW_VLAN_BRIEF_1)
                .filterWholeBackup(SHOW_VLAN_BRIEF_2)
                .getResult();
    }
}
