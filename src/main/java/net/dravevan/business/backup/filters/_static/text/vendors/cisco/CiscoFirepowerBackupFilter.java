/*
 * Puts six Cisco Firepower and ASA Firepower device types under one text filter, which returns
 * backup content unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.cisco;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CISCO_ASA_FIREPOWER_TD/CISCO_FIREPOWER_FXOS/CISCO_FIREPOWER_FIRE_OS* backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class CiscoFirepowerBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new HashSet is built on each call. The six constants are distinct, so the set holds
        // six entries, and its iteration order is not fixed.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.CISCO_ASA_FIREPOWER_TD);
        compatibleDevices.add(DeviceType.CISCO_FIREPOWER_FXOS);
        compatibleDevices.add(DeviceType.CISCO_FIREPOWER_FIRE_OS_TDM);
        compatibleDevices.add(DeviceType.CISCO_FIREPOWER_FIRE_OS_VMWARE);
        compatibleDevices.add(DeviceType.CISCO_FIREPOWER_FIRE_OS_AWS);
        compatibleDevices.add(DeviceType.CISCO_FIREPOWER_FIRE_OS);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        // Returns the same reference passed in; no lines are removed for any of the six types.
        return currentBackupContent;
    }
}
