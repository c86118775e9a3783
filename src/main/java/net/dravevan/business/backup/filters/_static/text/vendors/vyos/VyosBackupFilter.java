/*
 * Text backup filter for the VYOS device type alone; backup text passes through unchanged, with no
 * content removed.
 */
package net.dravevan.business.backup.filters._static.text.vendors.vyos;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class VyosBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // The one-element singleton set cannot be modified.
        return Collections.singleton(DeviceType.VYOS);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }
}
