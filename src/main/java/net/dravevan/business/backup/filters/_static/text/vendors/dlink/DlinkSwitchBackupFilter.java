/*
 * Serves both the D-Link XStack and managed switch types with a single filter that passes
 * configuration text through unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.dlink;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter for DLINK Managed Switch, DLINK XStack Switch
 */
public final class DlinkSwitchBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A new mutable HashSet is built on every call, so changes made by a caller do not carry
        // into later calls.
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.DLINK_XSTACK_SWITCH);
        compatibleDevices.add(DeviceType.DLINK_MANAGED_SWITCH);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        // The input is returned as the same reference.
        return original;
    }

}
