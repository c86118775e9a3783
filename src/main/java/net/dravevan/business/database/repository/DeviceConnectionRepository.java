/*
 * Repository for device connections that runs in writable transactions by default. It combines a
 * derived delete and two JPQL bulk deletes with the custom methods declared in the companion
 * interface.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;

import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceConnection;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface DeviceConnectionRepository extends BaseRepository<DeviceConnection>, DeviceConnectionRepositoryCustom {
    /**
     * Spring Data carries out this derived delete by loading the matching connections and removing
     * them one entity at a time.
     */
    @Transactional
    void deleteAllByConnectorConfigIsIn(Collection<ConnectorConfig> connectorConfigs);

    /**
     * Bulk JPQL delete that bypasses the persistence context, so connections already loaded in it
     * are not updated; the return value is the number of rows removed.
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM DeviceConnection dc WHERE dc.device = :device")
    int deleteAllByDevice(@Param("device") Device device);

    @Modifying
    @Transactional
    @Query("DELETE FROM DeviceConnection dc WHERE dc.device IN :devices")
    void deleteAllByDeviceIsIn(@Param("devices") Iterable<Device> devices);
}
