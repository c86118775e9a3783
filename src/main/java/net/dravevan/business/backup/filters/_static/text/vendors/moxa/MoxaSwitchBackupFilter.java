/*
 * Registers the Moxa switch type with a text filter that leaves every backup exactly as received.
 */
package net.dravevan.business.backup.filters._static.text.vendors.moxa;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class MoxaSwitchBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Collections.singleton returns an immutable set holding only this one type.
        return Collections.singleton(DeviceType.MOXA_SWITCH);
    }

    @Override
    public String filterDynamicContent(String original) {
        return original;
    }

}
