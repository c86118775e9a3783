/*
 * Maps the netElastic vBNG type to a text filter that returns backups without any change.
 */
package net.dravevan.business.backup.filters._static.text.vendors.netelastic;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class NetelasticBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.NETELASTIC_VBNG);
    }

    @Override
    public String filterDynamicContent(String original) {
        // The same reference comes back; no dynamic content is recognized for this type.
        return original;
    }

}
