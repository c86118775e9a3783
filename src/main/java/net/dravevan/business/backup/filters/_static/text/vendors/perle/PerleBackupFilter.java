/*
 * Filter for Perle SCS, SDS and STS devices that returns the backup text unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.perle;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class PerleBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable set holding the three Perle types is built on each call.
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.PERLE_SCS);
        compatibleDevices.add(DeviceType.PERLE_SDS);
        compatibleDevices.add(DeviceType.PERLE_STS);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }

}
