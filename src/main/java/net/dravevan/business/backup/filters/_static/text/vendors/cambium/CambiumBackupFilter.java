/*
 * Declares one text filter for both CAMBIUM_EPMP and CAMBIUM_CNMATRIX, which returns the backup
 * content unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.cambium;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CAMBIUM family (EPMP/CNMATRIX) filter implementation (Text filter)
 */
public final class CambiumBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable HashSet is built on each call, so a caller that edits the returned set
        // does not change what later calls return.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.CAMBIUM_EPMP);
        compatibleDevices.add(DeviceType.CAMBIUM_CNMATRIX);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        // Nothing is stripped: the reference passed in is returned as is.
        return currentBackupContent;
    }
}
