/*
 * Spring Data repository for the device-to-tag link entity with Long ids, exposing only bulk
 * saveAll and deleteAll.
 */
package net.dravevan.data.repository.device;

import net.dravevan.data.schema.device.DeviceEntityToTagEntity;

import org.springframework.stereotype.Repository;

/**
 * Helper DEVICE <--> TAG repository
 */
@Repository
public interface DeviceToTagRepository
        extends org.springframework.data.repository.Repository<DeviceEntityToTagEntity, Long> {
    
    Iterable<DeviceEntityToTagEntity> saveAll(Iterable<DeviceEntityToTagEntity> entities);

    void deleteAll(Iterable<DeviceEntityToTagEntity> entities);
}
