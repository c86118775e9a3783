/*
 * Pass-through filter: it claims three Fiberstore switch types and returns every backup unchanged,
 * so nothing is removed for them.
 */
package net.dravevan.business.backup.filters._static.text.vendors.fiberstore;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class FiberstoreBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable HashSet is built on each call, so separate callers get separate sets.
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.FIBERSTORE_SWITCH_1);
        compatibleDevices.add(DeviceType.FIBERSTORE_SWITCH_2);
        compatibleDevices.add(DeviceType.FIBERSTORE_SWITCH_3);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }

}
