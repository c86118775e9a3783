/*
 * Pass-through filter registered for the UFALCON device type; filterDynamicContent returns the
 * original text as is, so nothing is removed from that type's backups.
 */
package net.dravevan.business.backup.filters._static.text.vendors.fibrolan;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class FibrolanBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.UFALCON);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }

}
