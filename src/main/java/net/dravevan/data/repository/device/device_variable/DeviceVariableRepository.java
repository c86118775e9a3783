/*
 * Spring Data repository for device variable entities that adds the custom queries of
 * DeviceVariableRepositoryCustom to BaseRepository's operations.
 */
package net.dravevan.data.repository.device.device_variable;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.device.DeviceVariableEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface DeviceVariableRepository extends BaseRepository<DeviceVariableEntity>, DeviceVariableRepositoryCustom {
}
