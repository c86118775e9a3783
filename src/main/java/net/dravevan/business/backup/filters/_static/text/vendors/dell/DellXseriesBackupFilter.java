/*
 * Associates the Dell X Series device type with a filter that leaves configuration text as
 * received.
 */
package net.dravevan.business.backup.filters._static.text.vendors.dell;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter for Dell X Series devices
 */
public final class DellXseriesBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Immutable one-element set; callers cannot add to it.
        return Collections.singleton(DeviceType.DELL_X_SERIES);
    }

    @Override
    public String filterDynamicContent(final String original) {
        // No dynamic part is stripped, so the same reference returns.
        return original;
    }

}
