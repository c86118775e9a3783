/*
 * Infoblox backups pass through unchanged: the filter covers the single INFOBLOX device type and
 * returns the given text itself.
 */
package net.dravevan.business.backup.filters._static.text.vendors.infoblox;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class InfobloxBackupFilter implements TextBackupFilter {
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.INFOBLOX);
    }

    @Override
    public String filterDynamicContent(final String text) {
        // No pattern is applied, so a null input is returned as null.
        return text;
    }
}
