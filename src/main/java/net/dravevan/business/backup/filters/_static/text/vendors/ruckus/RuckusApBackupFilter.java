/*
 * Covers the Ruckus access point and wireless bridge device types and returns their backup text
 * unchanged, removing no dynamic content.
 */
package net.dravevan.business.backup.filters._static.text.vendors.ruckus;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class RuckusApBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Builds a fresh mutable set on every call, so a caller that edits it cannot affect later
        // calls.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.RUCKUS_AP);
        compatibleDevices.add(DeviceType.RUCKUS_WIRELESS_BRIDGE);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }
}
