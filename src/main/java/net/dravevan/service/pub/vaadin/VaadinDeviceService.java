package net.dravevan.service.pub.vaadin;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.device.DevicesUpdateRequest;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.service.PublicService;
import net.dravevan.service.device.dto.DevicesUpdateResult;

import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.util.concurrent.ListenableFuture;

public interface VaadinDeviceService extends PublicService {

    /**
     * Create and save a new device into the database.
     *
     * @param device device to save
     * @return the saved device instance
     * @throws NullPointerException if method params are not present
     * @throws ServiceException     if any input parameters are illegal
     */
    DeviceEntity addDevice(@NonNull DeviceEntity device, @NonNull DravevanUser user) throws ServiceException;

    /**
     * Fetch a DeviceEntity instance with the specified id, if present. If no device is found, an empty Optional is
     * returned. The device's tags will be eagerly loaded, to prevent lazy initialization error when accessing Tags
     * later.
     *
     * @param id device entity id to fetch
     * @return Optional device entity with the specified id
     */
    Optional<DeviceEntity> getDeviceWithTags(@NonNull Long id);

    /**
     * For each device id in the list, issue a delete request using the communication pipe.
     *
     * @param ids  device ids for deleting
     * @param user user to check business permissions
     * @throws ServiceException on business failure (non-existent id, illegal usage etc.)
     */
    void deleteDevice(@NonNull Set<Long> ids, @NonNull DravevanUser user) throws ServiceException;

    /**
     * Request backups for Devices with the specified ids, if present.
     * <p>
     * The backups are requested in sequence, meaning this method will issue a request for the device with id=1,
     * only then will its response be processed and the next device backup request be sent.
     *
     * @param ids  device ids to backup
     * @param user user to check business permissions
     * @return a {@link ListenableFuture} with the operation init info
     * @throws NullPointerException if all parameters are not present
     */
    @Async
    ListenableFuture<OperationInitInfo> backupNowForIds(@NonNull Set<Long> ids, @NonNull DravevanUser user);

    /**
     * Request backups for Devices in the specified Collection.
     * <p>
     * The backups are requested in sequence, meaning this method will issue a request for the device with id=1,
     * only then will its response be processed and the next device backup request be sent.
     *
     * @param devices devices to backup
     * @param user    user to check business permissions
     * @return a {@link ListenableFuture} with the operation init info
     * @throws NullPointerException if all parameters are not present
     */
    @Async
    ListenableFuture<OperationInitInfo> backupNow(@NonNull Set<DeviceEntity> devices, @NonNull DravevanUser user);

    /**
     * Request discovery for Devices with the specified ids, if present.
     * <p>
     * The discover jobs are requested in sequence, meaning this method will issue a request for the device with id=1,
     * only then will its response be processed and the next discover request be sent.
     *
     * @param ids  device ids to discover
     * @param user user to check business permissions
     * @return a {@link ListenableFuture} with the operation init info
     * @throws NullPointerException if all parameters are not present
     */
    @Async
    ListenableFuture<OperationInitInfo> discoverNow(@NonNull Set<Long> ids, @NonNull DravevanUser user);

    void updateDevice(@NonNull DeviceEntity device, String name, String address, @NonNull DravevanUser user) throws ServiceException;

    @Async
    ListenableFuture<DevicesUpdateResult> updateDevices(@NonNull DevicesUpdateRequest updateRequest, @NonNull DravevanUser user);

    /**
     * Count all devices in the database. Unpaged view count
     *
     * @return unpaged number of devices in the database
     */
    long countDevices();

    /**
     * Count all devices that are used in the scheduler. Devices that aren't used in scheduler are devices that don't
     * have tag or group assigned.
     *
     * @param schedule schedule to get devices
     * @param user     user to check business permissions
     * @return number or devices that are used in scheduler.
     */
    long countDevices(@NonNull ScheduleEntity schedule, @NonNull DravevanUser user);

    /**
     * Get device with the specified id, if present.
     *
     * @param id device id, required
     * @return DeviceEntity instance with the specified id, or null if no device was found
     */
    @SuppressWarnings("unused")
    DeviceEntity getDevice(@NonNull Long id);

    /**
     * Fetch a non-null collection of input devices results. The only applied logic is when a device is not found - no
     * exception is thrown, but the collection doesn't include the requested entity.
     *
     * @param devices devices to fetch
     * @return a non-null collection of input devices results
     */
    Collection<DeviceEntity> getDevices(@NonNull Collection<DeviceEntity> devices);

    /**
     * Fetch a non-null set of input devices results. The only applied logic is when a device is not found - no
     * exception is thrown, but the collection doesn't include the requested entity.
     *
     * @param ids device IDs to fetch
     * @return a non-null set of input devices results
     */
    Set<DeviceEntity> getDevicesById(@NonNull Set<Long> ids);

    /**
     * Get a paginated list of all devices in the database. Supplied paging parameters define page size, offset and
     * ordering.
     *
     * @param schedule scope of devices from the schedule
     * @param user     user to check business permissions
     * @param pageable paging params
     * @return a non-null List of device instances, filled with relevant data
     * @throws NullPointerException     if 'pageable' param is not present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    List<DeviceEntity> pageDevices(@NonNull ScheduleEntity schedule, @NonNull DravevanUser user, @NonNull Pageable pageable);

}
