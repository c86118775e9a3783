/*
 * Text filter for CASA_CMTS backups that returns the content exactly as given, with no patterns
 * applied.
 */
package net.dravevan.business.backup.filters._static.text.vendors.casa;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class CasaCmtsBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Immutable one-element set; trying to add to it throws UnsupportedOperationException.
        return Collections.singleton(DeviceType.CASA_CMTS);
    }

    @Override
    public String filterDynamicContent(String currentBackupContent) {
        return currentBackupContent;
    }
}
