package net.dravevan.business.backup.filters._static.text.vendors.audiocodes;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * AUDIOCODES_MP backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class AudiocodesMpBackupFilter implements TextBackupFilter {

    /**
     * Returns the content unchanged, so any difference between two AUDIOCODES_MP backups counts as
     * a change.
     */
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.AUDIOCODES_MP);
    }


    /**
     * No part of the backup is treated as dynamic, so no line is excluded from comparison.
     */
    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return currentBackupContent;
    }
}
