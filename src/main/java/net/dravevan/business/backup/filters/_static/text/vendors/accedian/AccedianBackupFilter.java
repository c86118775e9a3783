/*
 * Pairs the ACCEDIAN_METRONID device type with a text backup filter whose filterDynamicContent
 * returns its input unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.accedian;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class AccedianBackupFilter implements TextBackupFilter
{
    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        return Collections.singleton(DeviceType.ACCEDIAN_METRONID);
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        // No pattern is applied, so the same string reference comes back for any input, empty or
        // not.
        return original;
    }
}
