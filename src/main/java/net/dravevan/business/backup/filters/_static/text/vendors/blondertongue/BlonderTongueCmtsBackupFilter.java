package net.dravevan.business.backup.filters._static.text.vendors.blondertongue;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * BLONDER_CMTS backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class BlonderTongueCmtsBackupFilter implements TextBackupFilter {
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.BLONDER_CMTS);
    }

    /**
     * Passes the backup through unchanged, so no part of this device type's output is treated as
     * dynamic here.
     */
    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return currentBackupContent;
    }
}
