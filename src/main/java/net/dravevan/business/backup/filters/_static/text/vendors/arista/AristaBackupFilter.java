/*
 * Pairs ARISTA_SWITCH with a text backup filter that returns the backup text unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.arista;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class AristaBackupFilter implements TextBackupFilter
{
    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        return Collections.singleton(DeviceType.ARISTA_SWITCH);
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        // Any input, empty included, comes back as the same string.
        return original;
    }
}
