package net.dravevan.business.backup.filters._static.text.vendors.edgecore;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter for Edgecore Switch devices
 * Does not seem to be any dynamic portion in Edgecore configuration
 */
public final class EdgecoreSwitchBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable set is built on every call, holding both Edgecore variants.
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.EDGECORE_SWITCH_1);
        compatibleDevices.add(DeviceType.EDGECORE_SWITCH_2);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        // The input is returned as received, null included.
        return original;
    }

}
