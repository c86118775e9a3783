/*
 * Maps the LANTIME device type to a text filter that returns its backups unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.meinberg;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class MeinbergLinuxBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.LANTIME);
    }

    @Override
    public String filterDynamicContent(String original) {
        // The original string is returned as is; nothing in these backups is filtered.
        return original;
    }

}
