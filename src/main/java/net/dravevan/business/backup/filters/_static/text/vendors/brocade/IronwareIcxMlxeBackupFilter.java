package net.dravevan.business.backup.filters._static.text.vendors.brocade;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * BROCADE family (FastIron, IronWare iCX, IronWare MLXe, NetIron, and TurboIron operating systems) filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class IronwareIcxMlxeBackupFilter implements TextBackupFilter {

    /**
     * One pass-through filter serves five device types. A new mutable HashSet is built on every
     * call, so changing a returned set does not affect later calls.
     */
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.BROCADE_FASTIRON);
        compatibleDevices.add(DeviceType.BROCADE_ICX);
        compatibleDevices.add(DeviceType.BROCADE_MLXE);
        compatibleDevices.add(DeviceType.BROCADE_NETIRON);
        compatibleDevices.add(DeviceType.BROCADE_TURBOIRON);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        return currentBackupContent;
    }
}
