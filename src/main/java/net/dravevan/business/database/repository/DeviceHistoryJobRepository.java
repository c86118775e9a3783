/*
 * Repository for device history jobs that runs read-only by default. Batch save and the age-based
 * bulk delete are marked writable, and the custom search methods come from the companion
 * interface.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceHistoryJob;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface DeviceHistoryJobRepository extends BaseRepository<DeviceHistoryJob>,
                                                                                DeviceHistoryJobRepositoryCustom {
    long countAllByDevice(Device device);

    @Transactional
    Iterable<DeviceHistoryJob> saveAll(Iterable<DeviceHistoryJob> entities);

    /**
     * Removes jobs whose create time is strictly before the given timestamp in one bulk statement
     * that bypasses the persistence context, and returns the number of rows deleted.
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM DeviceHistoryJob d WHERE d.createTime < ?1")
    int deleteHistoryJobOlderThan(long timestamp);

    long count();
}
