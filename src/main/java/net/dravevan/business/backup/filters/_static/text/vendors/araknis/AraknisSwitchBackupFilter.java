/*
 * Pairs ARAKNIS_SWITCH with one case-insensitive system uptime pattern that TextBackupFilterHelper
 * applies with a limit of 10.
 */
package net.dravevan.business.backup.filters._static.text.vendors.araknis;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class AraknisSwitchBackupFilter implements TextBackupFilter
{
    /**
     * Accepts "uptime" or "up time" and skips colons and spaces possessively. The group must hold
     * day, hour, min and sec units in that order, so "! System uptime: 3 days, 2 hours, 5 mins, 9
     * secs" captures "3 days, 2 hours, 5 mins, 9 secs".
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)! system up ?time[: ]*+(.+days?.+hours?.+mins?.+secs?)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        return Collections.singleton(DeviceType.ARAKNIS_SWITCH);
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        return new TextBackupFilterHelper(original).filterLeadLines(FILTER_REGEX, 10).getResult();
    }
}
