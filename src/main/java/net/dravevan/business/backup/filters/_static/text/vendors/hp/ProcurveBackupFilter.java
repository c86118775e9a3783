/*
 * Pass-through filter for three ProCurve and OS-CX device types; backup text comes back unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.hp;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter for HP / Aruba ProCurve and Aruba OS-CX devices.
 */
public final class ProcurveBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable HashSet is built on every call, so a caller that changes the returned set
        // does not affect later calls.
        final Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.ARUBA_PROCURVE);
        compatibleDevices.add(DeviceType.HP_PROCURVE);
        compatibleDevices.add(DeviceType.ARUBA_OS_CX);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        // Returns the same String instance, with no content removed.
        return original;
    }
}
