package net.dravevan.business.backup.filters._static.text.vendors.brocade;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * BROCADE_NOS filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class BrocadeNosBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.BROCADE_NOS);
    }


    /**
     * Returns the backup as is, so no BROCADE_NOS content is filtered as dynamic by this class.
     */
    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return currentBackupContent;
    }

}
