/*
 * Text backup filter bound to the TURRIS_OS device type alone; it removes nothing and returns the
 * backup text unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.turris;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class TurrisOSBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Collections.singleton yields an immutable one-element set, so callers cannot add types
        // to it.
        return Collections.singleton(DeviceType.TURRIS_OS);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return original;
    }
}
