package net.dravevan.service.pub;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan._new.infrastructure.rest.v2.data.api.CreateBackupRequest;
import net.dravevan._new.infrastructure.rest.v2.data.api.DeviceInDto;
import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.dto.DiffResult;
import net.dravevan.system.state.AbstractState;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Backed by {@link net.dravevan.service.pub.rest.PublicRestServiceImpl}, provides the methods used by the REST layer.
 */
public interface PublicRestService {
    /**
     * Adds a device for the given device parameters.
     *
     * @param deviceInDto device data to add
     * @return new device persisted with an ID
     */
    @Transactional(rollbackFor = ServiceException.class)
    DeviceEntity addDevice(DeviceInDto deviceInDto) throws ServiceException;

    /**
     * Find all devices that have changed their backup content in the defined time period.
     *
     * @param from start of the period in epoch
     * @param to end of the period in epoch
     * @param pageable paging parameters
     * @return page of all devices that have changed backup in the given time period
     */
    @Transactional(readOnly = true)
    Page<DeviceEntity> findDevicesWithChangedBackup(Long from, Long to, Pageable pageable);

    /**
     * Deletes the device with the given deviceId.
     *
     * @param deviceId id of the device to delete
     * @throws ServiceException if deletion fails
     */
    @Transactional(rollbackFor = ServiceException.class)
    void deleteDevice(Long deviceId) throws ServiceException;

    /**
     * Attempt to backup immediately all devices given by the list of IDs.
     *
     * @param deviceIds IDs of the device to backup
     * @return info of the initiated operation backing these device backups
     * @throws ServiceException thrown if backup fails
     */
    @Transactional(rollbackFor = ServiceException.class)
    OperationInitInfo backupNow(Collection<Long> deviceIds) throws ServiceException;

    /**
     * Attempt to discover all devices that have not been discovered yet.
     *
     * @return info of the initiated operation backing these device discoveries
     * @throws ServiceException if discovery operation fails
     */
    @Transactional(rollbackFor = ServiceException.class)
    OperationInitInfo discoverUnDiscovered() throws ServiceException;

    /**
     * Calls discovery for the devices in the device ID list.
     *
     * @param deviceIds IDs of the devices to immediately discover
     * @return info of the initiated operation backing these device discoveries
     */
    @Transactional(rollbackFor = ServiceException.class)
    OperationInitInfo discoverNow(Collection<Long> deviceIds) throws ServiceException;

    /**
     * Update device using data in provided DeviceInDto.
     *
     * @param deviceInDto device data to update for a device found through ID
     * @return updated device entity
     */
    @Transactional(rollbackFor = ServiceException.class)
    DeviceEntity updateDevice(DeviceInDto deviceInDto) throws ServiceException;

    /**
     * Find a device using its unique ID.
     *
     * @param deviceId ID of the device to find
     * @param attributes extended device attributes
     * @return a device matching the provided ID
     */
    DeviceEntity getDeviceById(Long deviceId, Collection<String> attributes);

    /**
     * @param attributes extended device attributes
     * @param pageable paging parameters
     * @return page of all devices found
     */
    Page<DeviceEntity> getDevices(Collection<String> attributes, Pageable pageable);

    /**
     * Find and return all backups for a single device.
     *
     * @param deviceId device ID to find backups for
     * @param pageable paging parameters
     * @return a paged response of all backups found for the given device
     * @throws NotFoundException if the provided ID was not found
     */
    @Transactional(readOnly = true, rollbackFor = ServiceException.class)
    Page<BackupEntity> findAllBackupsByDeviceId(Long deviceId, Pageable pageable) throws NotFoundException;

    /**
     * Find the most recent backup for the provided device ID.
     *
     * @param deviceId device ID to find the backup for
     * @return the most recent backup of the given device
     * @throws NotFoundException if the provided ID was not found
     */
    BackupEntity findLatestDeviceBackup(Long deviceId) throws NotFoundException;

    /**
     * Find the most recent backups for all devices in database.
     *
     * @param pageable paging parameters
     * @return a paged response to all the latest backups
     */
    @Transactional(readOnly = true)
    Page<BackupEntity> findLatestDevicesBackups(@NonNull Pageable pageable);

    /**
     * Find the most recent backups for all devices in provided id list.
     *
     * @param deviceIds list of device IDs to find most recent backups for
     * @param pageable  page parameters
     * @return a page of backups, one per each device
     * @throws NotFoundException if not all devices by the given IDs were found
     */
    @Transactional(readOnly = true)
    Page<BackupEntity> findLatestDevicesBackups(@NonNull Collection<Long> deviceIds, @NonNull Pageable pageable) throws NotFoundException;

    /**
     * Looks up a single device by its address and loads the named extended attributes. Runs in a
     * read-only transaction.
     */
    @Transactional(readOnly = true)
    DeviceEntity getDeviceByAddress(String address, Collection<String> attributes);

    /**
     * Pages the devices that match a description, with the named extended attributes loaded on
     * each one. Runs in a read-only transaction.
     */
    @Transactional(readOnly = true)
    Page<DeviceEntity> getDevicesByDescription(String description, Collection<String> attributes, Pageable pageable);

    /**
     * Returns the schedule with the given ID in a read-only transaction.
     */
    @Transactional(readOnly = true)
    ScheduleEntity getSchedule(Long scheduleId);

    /**
     * Pages all schedules in a read-only transaction.
     */
    @Transactional(readOnly = true)
    Page<ScheduleEntity> getSchedules(Pageable pageable);

    /**
     * Diff two backups.
     *
     * @param origBackupId original backup
     * @param revisedBackupId revised backup
     * @return backup diff
     * @throws ServiceException if the diff fails
     */
    @Transactional(readOnly = true, rollbackFor = ServiceException.class)
    DiffResult diff(Long origBackupId, Long revisedBackupId) throws ServiceException;

    /**
     * Reports the current system state. When several states are active, only the one with the
     * highest precedence is returned.
     */
    AbstractState getDravevanState();

    /**
     * Looks up the stored token entity for the given token string. It returns null, not an empty
     * Optional, when nothing matches, so callers must check for null before use.
     */
    ApiTokenEntity findApiToken(String apiTokenStr);

    /**
     * Validates a token string against a hash. Both values are combined into one token, and the
     * result comes entirely from the token module's validator.
     */
    boolean validateApiToken(String tokenString, String tokenToCheckHash);

    void createBackup(CreateBackupRequest dto) throws ServiceException;
}
