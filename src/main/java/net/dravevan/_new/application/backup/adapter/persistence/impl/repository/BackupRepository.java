package net.dravevan._new.application.backup.adapter.persistence.impl.repository;

import java.util.Collection;
import java.util.List;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface BackupRepository extends BaseRepository<Backup>, BackupRepositoryCustom {

    /**
     * Find backup by given {@code id}
     *
     * @param id id
     * @return backup
     */
    @EntityGraph(attributePaths = {"device"})
    Backup findById(Long id);


    /**
     * Delete unique backups older than given timestamp
     *
     * @param lastValidTimeStamp last valid timestamp
     * @return number of backups deleted
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM Backup b WHERE b.createTime < ?1 AND b.lastValidTime IS NULL")
    int deleteUniqueBackupsOlderThan(Long lastValidTimeStamp);


    /**
     * Delete repeated backups older than given timestamp
     *
     * @param lastValidTimeStamp last valid timestamp for repeated backups
     * @return number of backups deleted
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM Backup b WHERE b.lastValidTime IS NOT NULL AND b.lastValidTime < ?1")
    int deleteRepeatedBackupsOlderThan(Long lastValidTimeStamp);


    /**
     * Returns a list of all backups with given ids
     *
     * @param ids ids of backups
     * @return list of backups
     */
    List<Backup> findAllByIdIn(Iterable<Long> ids);


    /**
     * Select backup by device
     *
     * @param device device
     * @return list of backups of device
     */
    List<Backup> findByDevice(Device device);


    /**
     * Get total backups count
     *
     * @return backups count
     */
    long count();


    /**
     * Select the latest backup of the device with id
     *
     * @param deviceId device id
     * @return latest backup of the device
     */
    Backup findFirstByDevice_IdOrderByCreateTimeDesc(Long deviceId);


    /**
     * Find backups by device id
     *
     * @param id       device id
     * @param pageable pagination details
     * @return list of backups for device
     */
    @Query("SELECT b FROM Backup b where b.device.id=:deviceId order by b.createTime DESC ")
    Page<Backup> findAllByDevice_IdAndOrderByCreateTimeDesc(@Param("deviceId") Long id, Pageable pageable);


    /**
     * Find the latest backup of every device
     * <p>
     * Needs the use of {@link EntityGraph} annotation
     * to eagerly fetch the device
     *
     * @return latest backups of the devices
     */
    @Query("SELECT b FROM Backup b WHERE b.createTime = (SELECT max(bb.createTime) FROM Backup bb WHERE bb.device = b.device)")
    @EntityGraph(attributePaths = {"device"})
    Page<Backup> findLatestBackups(Pageable pageable);


    /**
     * Find latest backups of devices with given {@code deviceIds}
     * <p>
     * Needs the use of {@link EntityGraph} annotation
     * to eagerly fetch the device
     *
     * @param deviceIds list of device ids
     * @return latest backups of devices with given {@code deviceIds}
     */
    @Query("SELECT b FROM Backup b WHERE b.createTime = (SELECT max(bb.createTime) FROM Backup bb WHERE bb.device = b.device) AND b.device.id IN :deviceIds")
    @EntityGraph(attributePaths = {"device"})
    Page<Backup> findLatestBackups(@Param("deviceIds") Iterable<Long> deviceIds, Pageable pageable);


    /**
     * Delete a backup
     *
     * @param backup backup
     */
    @Transactional
    void delete(Backup backup);


    /**
     * Delete a collection of backups
     *
     * @param backups backups
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM Backup b WHERE b IN :backups")
    void deleteAll(@Param("backups")Collection<Backup> backups);

}
