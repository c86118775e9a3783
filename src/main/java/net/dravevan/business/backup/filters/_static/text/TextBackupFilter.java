package net.dravevan.business.backup.filters._static.text;

import java.util.Set;

import software.pritanor.core.backup.filter.Filter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * A base which marks an implementation as a concrete filter.
 */
public interface TextBackupFilter extends Filter<String> {

    /**
     * A set of {@link DeviceType} which the implementation handles.
     *
     * @return a set of handled device type
     */
    Set<DeviceType> getApplicableDeviceTypes();

}
