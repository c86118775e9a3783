package net.dravevan.business.backup.filters._static.text.vendors.cisco;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CISCO_SMB_VAR1 and CISCO_SMB_VAR2 filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class CiscoSmbBackupFilter implements TextBackupFilter {
    /**
     * Both SMB variants share this filter. The returned set is newly built on each call, and
     * content passes through unchanged for either variant.
     */
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.CISCO_SMB_VAR1);
        compatibleDevices.add(DeviceType.CISCO_SMB_VAR2);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return currentBackupContent;
    }
}
