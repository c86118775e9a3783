package net.dravevan.business.backup.filters.dynamic.adapter.persitence;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * Gives the dynamic backup filters that apply to one device, with one method per filter type.
 */
public interface DynamicBackupFilterPersistence {

    /**
     * get dynamic filters with scope 'IGNORED' for the given device in a DTO format
     *
     * @param device device
     * @return dynamic filters with scope 'IGNORED'
     */
    Set<DeviceDynamicBackupFilterDto> getIgnoredFilters(@NonNull DeviceEntity device);

    /**
     * get dynamic filters with scope 'DELETED' for the given device in a DTO format
     *
     * @param device device
     * @return dynamic filters with scope 'DELETED'
     */
    Set<DeviceDynamicBackupFilterDto> getDeletedFilters(@NonNull DeviceEntity device);
}
