/*
 * Adapts device operations for the UI layer: each method that receives a user logs who acts, then
 * delegates to the private device service, which does the actual work. Backup and discovery
 * requests are marked @Async and return ListenableFutures, and a ServiceException from the
 * delegate becomes a failed future rather than a thrown exception, so callers see it as an
 * ExecutionException from get() or through a failure callback. Bulk device updates also return a
 * future, but it is built on the caller's thread. Lombok's @NonNull parameter checks throw
 * NullPointerException before any logging or delegation.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.device.DevicesUpdateRequest;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.service.device.dto.DevicesUpdateResult;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;

import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.concurrent.ListenableFuture;

@Slf4j
@Builder
public class VaadinDeviceServiceImpl implements VaadinDeviceService {

    /**
     * Required by the builder; build() throws NullPointerException when it is left unset.
     */
    @NonNull
    public final PrivateDeviceService privateDeviceService;

    @Override
    public DeviceEntity addDevice(@NonNull DeviceEntity device, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' creating new '{}'", dravevanUser.getUsername(), device);
        return privateDeviceService.createDevice(device, dravevanUser);
    }

    @Override
    public void deleteDevice(@NonNull Set<Long> devicesIds, @NonNull DravevanUser dravevanUser) throws ServiceException {
        // At debug level the full id set is logged; otherwise only its size is logged at info,
        // which keeps the line short for large selections. With debug on, the info line is skipped
        // rather than added.
        if (log.isDebugEnabled()) {
            log.debug("User '{}' deleting '{}' device(s) : '{}'", dravevanUser.getUsername(), devicesIds.size(), devicesIds);
        } else {
            log.info("User '{}' deleting '{}' device(s)", dravevanUser.getUsername(), devicesIds.size());
        }

        privateDeviceService.deleteDevice(devicesIds, dravevanUser);
    }

    @Async
    @Override
    public ListenableFuture<OperationInitInfo> backupNowForIds(@NonNull Set<Long> deviceIds,
                                                               @NonNull DravevanUser dravevanUser) {
        if (log.isDebugEnabled()) {
            log.debug("User '{}' requesting backup operation with '{}' deviceId(s) : '{}'", dravevanUser.getUsername(),
                    deviceIds.size(), deviceIds);
        } else {
            log.info("User '{}' requesting backup operation with '{}' device(s)", dravevanUser.getUsername(), deviceIds.size());
        }

        // The checked ServiceException travels inside the future: get() then throws an
        // ExecutionException whose cause is e, so callers must inspect the future instead of
        // catching anything here.
        try {
            return new AsyncResult<>(privateDeviceService.backupNow(deviceIds));
        } catch (ServiceException e) {
            return AsyncResult.forExecutionException(e);
        }
    }

    /**
     * Same flow as backupNowForIds, but the delegate receives the entities themselves through its
     * entity overload of backupNow.
     */
    @Async
    @Override
    public ListenableFuture<OperationInitInfo> backupNow(@NonNull Set<DeviceEntity> devices,
                                                         @NonNull DravevanUser dravevanUser) {
        if (log.isDebugEnabled()) {
            log.debug("User '{}' requesting backup operation with '{}' device(s) : '{}'", dravevanUser.getUsername(),
                    devices.size(), devices);
        } else {
            log.info("User '{}' requesting backup operation with '{}' device(s)", dravevanUser.getUsername(), devices.size());
        }

        try {
            return new AsyncResult<>(privateDeviceService.backupNow(devices));
        } catch (ServiceException e) {
            return AsyncResult.forExecutionException(e);
        }
    }

    /**
     * Follows the backup pattern: logging by level, then a completed or failed future around the
     * delegate's result.
     */
    @Async
    @Override
    public ListenableFuture<OperationInitInfo> discoverNow(@NonNull Set<Long> deviceIds,
                                                           @NonNull DravevanUser dravevanUser) {
        if (log.isDebugEnabled()) {
            log.debug("User '{}' requesting discovery operation with '{}' device(s) : '{}'", dravevanUser.getUsername(),
                    deviceIds.size(), deviceIds);
        } else {
            log.info("User '{}' requesting discovery operation with '{}' device(s)", dravevanUser.getUsername(), deviceIds.size());
        }

        try {
            return new AsyncResult<>(privateDeviceService.discoverNow(deviceIds));
        } catch (ServiceException e) {
            return AsyncResult.forExecutionException(e);
        }
    }

    @Override
    public void updateDevice(@NonNull DeviceEntity device,
                             String newAddress,
                             String newOwnerName,
                             @NonNull DravevanUser dravevanUser) throws ServiceException {
        // newAddress and newOwnerName carry no null check, so they reach the log and the delegate
        // as given, null included.
        log.info("User '{}' updating '{}' with address '{}' and owner '{}'", dravevanUser.getUsername(), device, newAddress, newOwnerName);
        privateDeviceService.updateDevice(device, newAddress, newOwnerName, dravevanUser);
    }

    @Override
    public ListenableFuture<DevicesUpdateResult> updateDevices(@NonNull DevicesUpdateRequest request,
                                                               @NonNull DravevanUser dravevanUser) {
        // The device count is read before the try, so a request whose device collection is null
        // throws NullPointerException here instead of yielding a failed future.
        log.info("User '{}' updating '{}' device(s)", dravevanUser.getUsername(), request.getDevices().size());
        try {
            DevicesUpdateResult devicesUpdateResult = privateDeviceService.updateDevices(request, dravevanUser);
            log.info("Devices updated");
            return AsyncResult.forValue(devicesUpdateResult);
        } catch (Exception e) {
            return AsyncResult.forExecutionException(e);
        }
    }

    @Override
    public Optional<DeviceEntity> getDeviceWithTags(@NonNull Long id) {
        return privateDeviceService.getDeviceWithTags(id);
    }

    /**
     * Takes no user, unlike the schedule-scoped overload below, which passes both schedule and
     * user to the delegate.
     */
    @Override
    public long countDevices() {
        return privateDeviceService.countDevices();
    }

    @Override
    public long countDevices(@NonNull ScheduleEntity schedule, @NonNull DravevanUser dravevanUser) {
        return privateDeviceService.countDevices(schedule, dravevanUser);
    }

    @Override
    public DeviceEntity getDevice(@NonNull Long id) {
        return privateDeviceService.getDevice(id);
    }

    @Override
    public Collection<DeviceEntity> getDevices(@NonNull Collection<DeviceEntity> devices) {
        return privateDeviceService.getDevices(devices);
    }

    @Override
    public Set<DeviceEntity> getDevicesById(@NonNull Set<Long> deviceIds) {
        return privateDeviceService.getDevicesById(deviceIds);
    }

    /**
     * Takes the same schedule and user as countDevices(schedule, user), with the Pageable choosing
     * which slice is returned.
     */
    @Override
    public List<DeviceEntity> pageDevices(@NonNull ScheduleEntity schedule,
                                          @NonNull DravevanUser dravevanUser,
                                          @NonNull Pageable pageable) {
        return privateDeviceService.pageDevices(schedule, dravevanUser, pageable);
    }
}
