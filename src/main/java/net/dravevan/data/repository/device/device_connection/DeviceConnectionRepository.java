package net.dravevan.data.repository.device.device_connection;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.device.DeviceConnectionEntity;

import org.springframework.stereotype.Repository;

/**
 * Repository for {@link DeviceConnectionEntity}, provides basic CRUD operations.
 */
@Repository
public interface DeviceConnectionRepository extends BaseRepository<DeviceConnectionEntity>, DeviceConnectionRepositoryCustom {

}
