package net.dravevan.business.backup.filters._static.text.vendors.cts;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter for CTS FOS devices
 * Does not seem to be any dynamic portion in CTS configuration
 */
public final class CtsFosBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Only CTS FOS uses this filter, and the returned set cannot be modified.
        return Collections.singleton(DeviceType.CTS_FOS);
    }

    @Override
    public String filterDynamicContent(final String original) {
        // The input is returned as received, null included.
        return original;
    }

}
