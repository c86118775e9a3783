/*
 * Text backup filter for the ZTE_ZXR10 device type alone; filterDynamicContent strips nothing and
 * returns its input as given.
 */
package net.dravevan.business.backup.filters._static.text.vendors.zte;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class ZteZxr10BackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // The one-element singleton set cannot be modified.
        return Collections.singleton(DeviceType.ZTE_ZXR10);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }
}
