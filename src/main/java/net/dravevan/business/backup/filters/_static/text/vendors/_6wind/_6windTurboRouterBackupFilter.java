/*
 * Pairs the _6WIND_TURBO_ROUTER device type with a text backup filter that hands back the backup
 * text exactly as it receives it.
 */
package net.dravevan.business.backup.filters._static.text.vendors._6wind;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class _6windTurboRouterBackupFilter implements TextBackupFilter
{
    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        // Collections.singleton gives an immutable one-element set, so callers cannot add further
        // types to it.
        return Collections.singleton(DeviceType._6WIND_TURBO_ROUTER);
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        return original;
    }
}
