/*
 * Pass-through text backup filter covering four ZYXEL_ device types; backups are returned exactly
 * as received.
 */
package net.dravevan.business.backup.filters._static.text.vendors.zyxel;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class ZyxelSwitchBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable HashSet holding ZYXEL_SWITCH, ZYXEL_METRO_SWITCH and both IES chassis
        // types is built per call, so callers may change it freely.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.ZYXEL_SWITCH);
        compatibleDevices.add(DeviceType.ZYXEL_METRO_SWITCH);
        compatibleDevices.add(DeviceType.ZYXEL_IES_CHASSIS_1);
        compatibleDevices.add(DeviceType.ZYXEL_IES_CHASSIS_2);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        // The input string itself is returned, null included.
        return original;
    }
}
