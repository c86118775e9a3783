/*
 * Registers the Lancom switch type with a text filter that masks nothing and returns input as
 * given.
 */
package net.dravevan.business.backup.filters._static.text.vendors.lancom;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class LancomSwitchBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.LANCOM_SWITCH);
    }

    @Override
    public String filterDynamicContent(String original) {
        // Returns the input reference itself; no pattern is applied to Lancom switch backups.
        return original;
    }

}
