/*
 * Maps both Siklu EtherHaul device types to this filter and returns their backup text untouched,
 * so no dynamic content is filtered out.
 */
package net.dravevan.business.backup.filters._static.text.vendors.siklu;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class SikluEtherhaulBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable set is created per call, so callers may modify the result without
        // affecting any other caller.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.SIKLU_ETHERHAUL);
        compatibleDevices.add(DeviceType.SIKLU_ETHERHAUL_LINUX);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }
}
