/*
 * Text backup filter shared by UBNT_EDGEOS, UBNT_ER and UBNT_UFIBER that strips no dynamic
 * content.
 */
package net.dravevan.business.backup.filters._static.text.vendors.ubnt;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class UbntEdgeOsBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A fresh mutable HashSet is built on every call, so a caller that changes the result does
        // not affect later calls.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.UBNT_EDGEOS);
        compatibleDevices.add(DeviceType.UBNT_ER);
        compatibleDevices.add(DeviceType.UBNT_UFIBER);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        // Nothing is filtered: the very string passed in is returned, null included.
        return original;
    }
}
