/*
 * Pass-through filter for IgniteNet FusionSwitch backups: it applies to that one device type and
 * returns the same text it receives.
 */
package net.dravevan.business.backup.filters._static.text.vendors.ignitenet;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class IgnitenetFusionswitchBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // The one-element set is immutable, so callers cannot add types to it.
        return Collections.singleton(DeviceType.IGNITENET_FUSIONSWITCH);
    }

    @Override
    public String filterDynamicContent(final String text) {
        return text;
    }
}
