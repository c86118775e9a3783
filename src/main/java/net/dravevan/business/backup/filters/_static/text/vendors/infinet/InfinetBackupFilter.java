package net.dravevan.business.backup.filters._static.text.vendors.infinet;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * This filter does not do anything it is here for the purposes of the backup filter framework, for standardization.
 * <p>
 * Backup filter for devices of vendor: infinet
 */
public final class InfinetBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.INFINET_WANFLEX);
    }

    @Override
    public String filterDynamicContent(final String text) {
        // Returns the text unchanged: INFINET_WANFLEX backups keep any dynamic content they
        // contain.
        return text;
    }
}
