package net.dravevan.business.backup.filters._static.text.vendors.adva;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Pass-through filter for the ADVA type. Its backups are stored exactly as received.
 */
public final class AdvaBackupFilter implements TextBackupFilter
{
    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        return Collections.singleton(DeviceType.ADVA);
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        // Returns the input unchanged, including a null input.
        return original;
    }
}
