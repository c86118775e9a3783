package net.dravevan.business.backup.filters._static.text.vendors.alliedtelesis;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Pass-through filter covering both Alliedware types. Their backups are stored exactly as
 * received.
 */
public final class AlliedwareBackupFilter implements TextBackupFilter
{
    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        // A new mutable set is built on each call.
        Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.ALLIEDTELESIS_ALLIEDWARE_1);
        compatibleDevices.add(DeviceType.ALLIEDTELESIS_ALLIEDWARE_2);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        // Returns the input unchanged, including a null input.
        return original;
    }
}
