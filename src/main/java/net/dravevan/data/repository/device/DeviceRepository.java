package net.dravevan.data.repository.device;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.device.DeviceEntity;

import org.springframework.stereotype.Repository;

/**
 * Extends {@link BaseRepository} which gives {@link DeviceEntity} all the built-in Spring CRUD features by default.
 * <p>
 * Also extends {@link DeviceRepositoryCustom} which declares the custom {@link DeviceEntity} query methods.
 */
@Repository
public interface DeviceRepository extends
        BaseRepository<DeviceEntity>,
        DeviceRepositoryCustom {

}
