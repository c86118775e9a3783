/*
 * Pass-through filter for GCOM_SWITCH: it reports that single device type and returns each backup
 * string exactly as received, with no pattern applied.
 */
package net.dravevan.business.backup.filters._static.text.vendors.gcom;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class GcomBackupFilter implements TextBackupFilter {
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.GCOM_SWITCH);
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }
}
