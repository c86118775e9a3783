/*
 * Adapts a device backend for a UI layer. List and count queries are limited to the caller's
 * account by writing that account into the filter's access restriction before delegating to
 * PrivateDeviceServiceV2. Device info and the multi-device edit analysis are passed straight
 * through, and the analysis is wrapped in a future. Three use cases are handed out exactly as they
 * were injected. Instances come from the Lombok builder, and @NonNull makes it reject null for any
 * of the four collaborators.
 */
package net.dravevan.service.device;

import java.util.Collection;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.device.DeviceFilter;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.service.device.dto.MultiDeviceEditAnalyse;
import net.dravevan.service.device.dto.info.DeviceInfo;
import net.dravevan.service.priv.impl.device.access.account.domain.DeviceAccessibleAccountsGetUseCase;
import net.dravevan.service.priv.impl.device.domain.DeviceProjectionUseCase;
import net.dravevan.service.priv.impl.device.history.domain.DeviceHistoryJobGetUseCase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.concurrent.ListenableFuture;

@Builder
public class VaadinDeviceServiceV2Impl implements VaadinDeviceServiceV2 {

    private static final Logger log = LoggerFactory.getLogger(VaadinDeviceServiceV2Impl.class);

    @NonNull
    private final PrivateDeviceServiceV2 deviceServiceV2;
    @NonNull
    private final DeviceAccessibleAccountsGetUseCase deviceAccessibleAccountsGetUseCase;

    @NonNull
    private final DeviceHistoryJobGetUseCase deviceHistoryJobGetUseCase;

    @NonNull
    private final DeviceProjectionUseCase deviceProjectionUseCase;

    @Override
    public Page<DeviceEntity> getDevices(@NonNull DeviceFilter filter, @NonNull DravevanUser dravevanUser) {
        // Mutates the caller's filter in place and overwrites any account already set, so a reused
        // filter object stays scoped to this user afterwards; getAccessRestriction() must not
        // return null.
        filter.getAccessRestriction().setAccount(dravevanUser.getAccount());
        return deviceServiceV2.getDevices(filter);
    }

    @Override
    public int countDevices(@NonNull DeviceFilter filter, @NonNull DravevanUser dravevanUser) {
        // Applies the same account scoping as getDevices, so the count agrees with the pages that
        // query returns.
        filter.getAccessRestriction().setAccount(dravevanUser.getAccount());
        return deviceServiceV2.countDevices(filter);
    }

    @Override
    public DeviceInfo getDeviceInfo(String uuid) {
        return deviceServiceV2.getDeviceInfo(uuid);
    }

    @Override
    public ListenableFuture<MultiDeviceEditAnalyse> getMultiDeviceEditAnalyse(@NonNull Collection<DeviceEntity> devices) {
        // The analysis runs synchronously on the calling thread, so the returned future is already
        // complete and callbacks added to it run at once.
        return AsyncResult.forValue(deviceServiceV2.getMultiDeviceEditAnalyse(devices));
    }

    @Override
    public DeviceAccessibleAccountsGetUseCase getDeviceAccessibleAccountsGetUseCase() {
        return deviceAccessibleAccountsGetUseCase;
    }

    @Override
    public DeviceHistoryJobGetUseCase getDeviceHistoryGetUseCase() {
        return deviceHistoryJobGetUseCase;
    }

    @Override
    public DeviceProjectionUseCase getDeviceProjectionUseCase() {
        return deviceProjectionUseCase;
    }

}
