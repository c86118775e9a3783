/*
 * Text backup filter for the VYATTA device type alone; filterDynamicContent removes nothing and
 * returns the input string as given.
 */
package net.dravevan.business.backup.filters._static.text.vendors.vyatta;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class VyattaBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // The one-element singleton set cannot be modified.
        return Collections.singleton(DeviceType.VYATTA);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }
}
