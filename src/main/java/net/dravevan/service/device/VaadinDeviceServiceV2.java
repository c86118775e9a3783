package net.dravevan.service.device;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.device.DeviceFilter;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.service.PublicService;
import net.dravevan.service.device.dto.MultiDeviceEditAnalyse;
import net.dravevan.service.device.dto.info.DeviceInfo;
import net.dravevan.service.priv.impl.device.access.account.domain.DeviceAccessibleAccountsGetUseCase;
import net.dravevan.service.priv.impl.device.domain.DeviceProjectionUseCase;
import net.dravevan.service.priv.impl.device.history.domain.DeviceHistoryJobGetUseCase;

import org.springframework.data.domain.Page;
import org.springframework.scheduling.annotation.Async;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * Counterpart of the private device service. Listing and counting also take the requesting user
 * alongside the filter.
 */
public interface VaadinDeviceServiceV2 extends PublicService {
    /**
     * Get devices from DB for given {@link DeviceFilter} and {@link DravevanUser}.
     *
     * @param filter to use for DB query.
     * @return given devices
     */
    Page<DeviceEntity> getDevices(@NonNull DeviceFilter filter, @NonNull DravevanUser user);

    /**
     * Count devices in DB using {@link DeviceFilter} and {@link DravevanUser}.
     *
     * @param filter to use for DB query.
     * @return the number of devices found
     */
    int countDevices(@NonNull DeviceFilter filter, @NonNull DravevanUser user);

    /**
     * The uuid must be non-null here, unlike the private service's getDeviceInfo.
     */
    DeviceInfo getDeviceInfo(@NonNull String uuid);

    /**
     * With Spring async support active and the call made through the proxy, the analysis runs on
     * another thread and its result arrives through the returned future.
     */
    @Async
    ListenableFuture<MultiDeviceEditAnalyse> getMultiDeviceEditAnalyse(@NonNull Collection<DeviceEntity> devices);

    DeviceAccessibleAccountsGetUseCase getDeviceAccessibleAccountsGetUseCase();

    DeviceHistoryJobGetUseCase getDeviceHistoryGetUseCase();

    DeviceProjectionUseCase getDeviceProjectionUseCase();


}
