package net.dravevan.business.backup.filters._static.text.vendors.iptube;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * This filter does not do anything it is here for the purposes of the backup filter framework for standardization.
 * <p>
 * Backup filter for IPTube devices.
 */
public final class IptubeBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.IPTUBE);
    }

    @Override
    public String filterDynamicContent(String original) {
        // Returns the text unchanged: IPTUBE backups keep any dynamic content they contain.
        return original;
    }
}
