/*
 * Serves A10_THUNDER and A10_AX_SERIES backups by running TextBackupFilterHelper with two
 * case-insensitive patterns, one for "Configuration last updated at" and one for "Configuration
 * last saved at" lines, each with a limit of 5, and then returning the helper's result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.a10;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class A10ThunderBackupFilter implements TextBackupFilter
{
    /**
     * The "!" may be followed by one optional space, and the possessive (.++) captures everything
     * to the end of that line, since "." does not cross a line break.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?i)! ?Configuration last updated at (.++)");
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?i)! ?Configuration last saved at (.++)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        // A new mutable HashSet is built on every call.
        Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.A10_THUNDER);
        compatibleDevices.add(DeviceType.A10_AX_SERIES);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        // The saved-at pattern is applied to what the updated-at call returns, and getResult ends
        // the chain.
        return new TextBackupFilterHelper(original).filterLeadLines(FILTER_REGEX_1, 5)
                .filterLeadLines(FILTER_REGEX_2, 5)
                .getResult();
    }
}
