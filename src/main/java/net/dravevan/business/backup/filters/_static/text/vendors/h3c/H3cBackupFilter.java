/*
 * Covers fifteen device types under the 3COM, H3C, HP and HUAWEI names and applies one timestamp
 * pattern through the helper's leading-line filter.
 */
package net.dravevan.business.backup.filters._static.text.vendors.h3c;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class H3cBackupFilter implements TextBackupFilter {

    /**
     * Unanchored and case-sensitive: a '!' followed by text with 'configuration', then 'update' or
     * 'updated'; group 1 runs from after that word to a yyyy-mm-dd hh:mm:ss stamp with an optional
     * +hh:mm offset, so in '! Last configuration updated at <stamp>' group 1 is 'at <stamp>'.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("!.+configuration.+updated? ?(.+\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}(?:\\+\\d{2}:\\d{2})?)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // The set is built anew on each call, and the order of the add calls does not matter
        // because a HashSet keeps no order.
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType._3COM_29XX);
        compatibleDevices.add(DeviceType._3COM_COMWARE);
        compatibleDevices.add(DeviceType._3COM_SWITCH);
        compatibleDevices.add(DeviceType.H3C_SWITCH);
        compatibleDevices.add(DeviceType.HP_COMWARE_SWITCH_BASE_MODE);
        compatibleDevices.add(DeviceType.HP_COMWARE_SWITCH_ENABLE_MODE);
        compatibleDevices.add(DeviceType.HP_COMWARE_OTHER_BASE_MODE);
        compatibleDevices.add(DeviceType.HP_COMWARE_OTHER_ENABLE_MODE);
        compatibleDevices.add(DeviceType.HP_V1910);
        compatibleDevices.add(DeviceType.HP_1920);
        compatibleDevices.add(DeviceType.HP_1950);
        compatibleDevices.add(DeviceType.HUAWEI_COMWARE_SWITCH);
        compatibleDevices.add(DeviceType.HUAWEI_COMWARE_OTHER);
        compatibleDevices.add(DeviceType.HUAWEI_VRP);
        compatibleDevices.add(DeviceType.HUAWEI_VRP_SWITCH);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX, 5)
                .getResult();
    }

}
