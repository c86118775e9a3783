package net.dravevan.business.backup.filters._static.text.vendors.dell;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter for Dell Powerconnect devices
 * Does not seem to be any dynamic portion in Dell Powerconnect configuration
 */
public final class DellPowerconnectBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable set is built on every call, so all three variants share this filter.
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.DELL_POWERCONNECT_VAR1);
        compatibleDevices.add(DeviceType.DELL_POWERCONNECT_VAR2);
        compatibleDevices.add(DeviceType.DELL_POWERCONNECT_VAR3);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        // The input is returned as received, null included.
        return original;
    }

}
