/*
 * Text backup filter for the ZYXEL_ZYWALL device type alone; backup text passes through unchanged,
 * with no dynamic content removed.
 */
package net.dravevan.business.backup.filters._static.text.vendors.zyxel;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class ZywallBackupFilter implements TextBackupFilter {


    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // The one-element singleton set cannot be modified.
        return Collections.singleton(DeviceType.ZYXEL_ZYWALL);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }
}
