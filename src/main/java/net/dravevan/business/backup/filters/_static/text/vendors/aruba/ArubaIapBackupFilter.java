/*
 * Pairs ARUBA_IAP with a text backup filter that returns the backup text unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.aruba;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class ArubaIapBackupFilter implements TextBackupFilter
{
    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        return Collections.singleton(DeviceType.ARUBA_IAP);
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        // No pattern is applied, so the input string is returned as is.
        return original;
    }
}
