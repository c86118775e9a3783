package net.dravevan.business.backup.filters._static.text.vendors.cisco;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CISCO_ASA backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class CiscoAsaBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CISCO_ASA);
    }

    /**
     * Passes content through unchanged, so no part of a CISCO_ASA backup is treated as dynamic by
     * this filter.
     */
    @Override
    public String filterDynamicContent(String currentBackupContent) {
        return currentBackupContent;
    }
}
