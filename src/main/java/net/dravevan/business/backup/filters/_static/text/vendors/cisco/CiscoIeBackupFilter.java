package net.dravevan.business.backup.filters._static.text.vendors.cisco;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CISCO_IE backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class CiscoIeBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CISCO_IE);
    }


    /**
     * Returns content unchanged, so CISCO_IE backups get no dynamic-content filtering from this
     * class.
     */
    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return currentBackupContent;
    }
}
