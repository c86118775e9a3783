/*
 * Declares the Spring repository for device history job entities, which adds the custom query
 * interface's methods to those of the base repository.
 */
package net.dravevan.data.repository.device.device_history_job;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface DeviceHistoryJobRepository
        extends BaseRepository<DeviceHistoryJobEntity>, DeviceHistoryJobRepositoryCustom {
}
