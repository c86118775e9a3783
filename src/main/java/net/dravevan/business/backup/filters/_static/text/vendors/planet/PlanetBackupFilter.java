/*
 * Lists the Planet switch and DSLAM device types for this filter and hands their backup text back
 * unchanged, so nothing is removed from them.
 */
package net.dravevan.business.backup.filters._static.text.vendors.planet;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class PlanetBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable set is built on each call, so a caller changing it leaves later results
        // unaffected.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.PLANET_SWITCH1);
        compatibleDevices.add(DeviceType.PLANET_SWITCH2);
        compatibleDevices.add(DeviceType.PLANET_SWITCH3);
        compatibleDevices.add(DeviceType.PLANET_DSLAM);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
