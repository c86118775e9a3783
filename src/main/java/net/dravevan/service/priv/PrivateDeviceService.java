package net.dravevan.service.priv;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.infrastructure.rest.v2.data.api.CreateBackupRequest;
import net.dravevan._new.infrastructure.rest.v2.data.api.DeviceInDto;
import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.device.DevicesUpdateRequest;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.service.PrivateService;
import net.dravevan.service.device.dto.DevicesUpdateResult;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * List-returning page methods need a separate count call; Page-returning ones already carry the
 * total.
 */
public interface PrivateDeviceService extends PrivateService {

    /**
     * Two create paths: this one takes a DTO and no user; the entity overload below takes the
     * user, who can then edit the device.
     */
    DeviceEntity createDevice(@NonNull DeviceInDto deviceDto) throws ServiceException;

    /**
     * Create a new device entity in dravevan device inventory.
     *
     * @param device device to create
     * @param user   user initializing the creation, which is then able to edit the device
     * @return saved device entity
     * @throws ServiceException in case of any error during the request process
     */
    DeviceEntity createDevice(@NonNull DeviceEntity device, @NonNull DravevanUser user) throws ServiceException;

    void deleteDevice(@NonNull Long deviceId, DravevanUser user) throws ServiceException;

    void deleteDevice(@NonNull Set<Long> ids, DravevanUser user) throws ServiceException;

    /**
     * A Set<Long> selects this overload, since Set<Long> is not a Set<DeviceEntity>. The same rule
     * applies to discoverNow.
     */
    OperationInitInfo backupNow(@NonNull Collection<Long> deviceIds) throws ServiceException;

    OperationInitInfo backupNow(@NonNull Set<DeviceEntity> devices) throws ServiceException;

    /**
     * Discover all devices that are undiscovered
     *
     * @return {@link OperationInitInfo} for GUI
     * @throws ServiceException if no undiscovered devices or issue with scheduler
     */
    OperationInitInfo discoverUnDiscovered() throws ServiceException;

    /**
     * Perform discovery on the selected devices.
     *
     * @param ids devices to be re-discovered
     * @return {@link OperationInitInfo} for GUI
     * @throws ServiceException due to scheduler issues
     */
    OperationInitInfo discoverNow(@NonNull Collection<Long> ids) throws ServiceException;

    /**
     * Entity counterpart of discoverNow(Collection<Long>).
     */
    OperationInitInfo discoverNow(@NonNull Set<DeviceEntity> devices) throws ServiceException;

    DeviceEntity updateDevice(@NonNull DeviceInDto deviceDto, DravevanUser user) throws ServiceException;

    /**
     * Both password arguments and user are nullable in the signature. Unlike the DTO overload,
     * this one returns nothing.
     */
    void updateDevice(@NonNull DeviceEntity updatedData,
                      String newPassword,
                      String newAlternateCliModePassword,
                      DravevanUser user) throws ServiceException;

    /**
     * Updates given devices based on DevicesUpdateRequest request object
     *
     * @param request updating data
     * @param user    user who is requesting the edit
     * @return result of the devices update
     * @throws ServiceException on request validation error
     */
    DevicesUpdateResult updateDevices(@NonNull DevicesUpdateRequest request,
                                      @NonNull DravevanUser user) throws ServiceException;

    long countDevices();

    long countDevices(@NonNull ScheduleEntity schedule, @NonNull DravevanUser context);

    DeviceEntity getDevice(@NonNull Long id);

    DeviceEntity getDevice(@NonNull String address, @NonNull Collection<String> groupNames);

    Collection<DeviceEntity> getDevices(@NonNull Collection<DeviceEntity> devices);

    Page<DeviceEntity> getDevices(@NonNull Collection<String> names, @NonNull Pageable pageable);

    List<DeviceEntity> pageDevices(@NonNull ScheduleEntity schedule, @NonNull DravevanUser context, @NonNull Pageable pageable);

    DeviceEntity getDeviceById(@NonNull Long deviceId, @NonNull Collection<String> groupNames);

    Set<DeviceEntity> getDevicesById(@NonNull Set<Long> ids);

    /**
     * Declares NotFoundException, unlike findLatestDevicesBackups(Pageable).
     */
    Page<BackupEntity> findAllBackupsByDeviceId(@NonNull Long id, @NonNull Pageable page) throws NotFoundException;

    BackupEntity findLatestDeviceBackup(@NonNull Long id) throws NotFoundException;

    Page<BackupEntity> findLatestDevicesBackups(@NonNull Pageable page);

    Page<BackupEntity> findLatestDevicesBackups(@NonNull Collection<Long> deviceIds, @NonNull Pageable page) throws NotFoundException;

    Page<DeviceEntity> getDevicesByDescription(String description, Collection<String> groups, Pageable page);

    /**
     * Both ids are required, in this order.
     */
    Page<DeviceEntity> findDevicesWithChangedBackup(@NonNull Long backupId, @NonNull Long lastId, @NonNull Pageable pageable);

    Optional<DeviceEntity> getDeviceWithTags(@NonNull Long deviceId);

    void createBackup(@NonNull CreateBackupRequest request, DravevanUser user) throws ServiceException;
}
