/*
 * Covers the Sophos UTM and Sophos switch device types and hands their backup text back as
 * received, with nothing filtered out.
 */
package net.dravevan.business.backup.filters._static.text.vendors.sophos;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class SophosUtmBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Each call builds a separate mutable set, so a caller editing the result cannot change
        // what later calls return.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.SOPHOS_UTM);
        compatibleDevices.add(DeviceType.SOPHOS_SWITCH);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }
}
