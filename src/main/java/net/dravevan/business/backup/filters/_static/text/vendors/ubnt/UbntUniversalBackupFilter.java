/*
 * Pass-through text backup filter shared by nine UBNT_ device types; each backup is returned
 * unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.ubnt;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class UbntUniversalBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Each call fills a new mutable HashSet with the nine types, so changing the returned set
        // affects only that caller's copy.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.UBNT_AIRFIBER);
        compatibleDevices.add(DeviceType.UBNT_AIRMAX);
        compatibleDevices.add(DeviceType.UBNT_TOUGHSWITCH);
        compatibleDevices.add(DeviceType.UBNT_UNIFI_AP);
        compatibleDevices.add(DeviceType.UBNT_UNIFI_SWITCH);
        compatibleDevices.add(DeviceType.UBNT_EDGEPOWER);
        compatibleDevices.add(DeviceType.UBNT_GIGABEAM);
        compatibleDevices.add(DeviceType.UBNT_LTU);
        compatibleDevices.add(DeviceType.UBNT_UDM);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        // No dynamic content is removed for these types; the input string itself is returned.
        return original;
    }
}
