package net.dravevan.business.backup.filters._static.text.vendors.draytek;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter for Draytek Vigor and Draytek VigorSwitch
 * Does not seem to be any dynamic portion in Draytek configuration
 */
public final class DraytekBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable set is built on every call, shared by Vigor and VigorSwitch.
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.DRAYTEK_VIGOR);
        compatibleDevices.add(DeviceType.DRAYTEK_VIGORSWITCH);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        // The input is returned as received, null included.
        return original;
    }

}
