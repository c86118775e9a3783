package net.dravevan.business.backup.filters._static.binary;

import java.util.Set;

import software.pritanor.core.backup.filter.Filter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * A base which marks an implementation as a concrete filter.
 */
public interface BinaryBackupFilter extends Filter<byte[]> {

    /**
     * Device types whose binary backups this filter is meant for.
     */
    Set<DeviceType> getApplicableDeviceTypes();

}
