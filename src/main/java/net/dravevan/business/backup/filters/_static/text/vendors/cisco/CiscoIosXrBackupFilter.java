package net.dravevan.business.backup.filters._static.text.vendors.cisco;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CISCO_IOS_XR backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class CiscoIosXrBackupFilter implements TextBackupFilter {

    // example: !! Last configuration change at Mon Jan  5 12:00:49 2017 by cisco
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)!!? .+config.+(?:change|update) (.+\\d{2}:\\d{2}:\\d{2}.+)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CISCO_IOS_XR);
    }

    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        // Requires "! " or "!! " before the text. Only "change" or "update" directly followed by a
        // space precedes group 1. The pattern goes to filterLeadLines with a count of 5.
        return new TextBackupFilterHelper(currentBackupContent)
                .filterLeadLines(FILTER_REGEX, 5)
                .getResult();
    }
}
