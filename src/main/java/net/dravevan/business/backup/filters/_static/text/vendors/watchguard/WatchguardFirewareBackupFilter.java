/*
 * Text backup filter for the WATCHGUARD_FIREWARE device type alone; filterDynamicContent strips
 * nothing and hands back the same string.
 */
package net.dravevan.business.backup.filters._static.text.vendors.watchguard;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class WatchguardFirewareBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // The one-element singleton set cannot be modified.
        return Collections.singleton(DeviceType.WATCHGUARD_FIREWARE);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }
}
