/*
 * Serves ADTRAN_AOS, ADTRAN_NETVANTA and ADTRAN_TA backups by applying one case-insensitive
 * "created" pattern through TextBackupFilterHelper with a limit of 5.
 */
package net.dravevan.business.backup.filters._static.text.vendors.adtran;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class AdtranAosBackupFilter implements TextBackupFilter
{
    /**
     * The greedy ".+" after "created" gives back only as much as needed, so the group starts at
     * the last spot where three letters, text, three letters, text, four digits and one more
     * character still fit; "created: abc def 1234 x" captures "abc def 1234 x".
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)created.+([a-z]{3}.+[a-z]{3}.+\\d{4}.+)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        // A new mutable HashSet is built on every call.
        Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.ADTRAN_AOS);
        compatibleDevices.add(DeviceType.ADTRAN_NETVANTA);
        compatibleDevices.add(DeviceType.ADTRAN_TA);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        return new TextBackupFilterHelper(original).filterLeadLines(FILTER_REGEX, 5).getResult();
    }
}
