/*
 * Implements the custom history job query interface by passing every call, with its arguments
 * unchanged, to a delegate that implements the same interface. The class adds no logic and no
 * state besides that delegate. Results, empty Optionals, nulls and exceptions all come straight
 * from the delegate. Lombok's @NonNull on the parameters adds null checks, so a null account,
 * pageable or device UUID fails with NullPointerException here, before the delegate is reached.
 */
package net.dravevan.data.repository.device.device_history_job;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

import org.springframework.data.domain.Pageable;

public class DeviceHistoryJobRepositoryCustomImpl implements DeviceHistoryJobRepositoryCustom {

    @NonNull
    private DeviceHistoryJobRepositoryCustom delegate;

    /**
     * Lombok rejects a null delegate with NullPointerException, and the field is assigned only
     * here, so it is never null once the object is built.
     */
    public DeviceHistoryJobRepositoryCustomImpl(@NonNull DeviceHistoryJobRepositoryCustom deviceHistoryJobRepositoryDefaultImpl) {
        this.delegate = deviceHistoryJobRepositoryDefaultImpl;
    }

    @Override
    public List<DeviceHistoryJobEntity> pageSucceedJobsCustom(@NonNull Identity accountIdentity, String searchText, @NonNull Pageable pageable) {
        return delegate.pageSucceedJobsCustom(accountIdentity, searchText, pageable);
    }

    @Override
    public long countSucceedJobsCustom(@NonNull Identity accountIdentity, String searchTerm) {
        return delegate.countSucceedJobsCustom(accountIdentity, searchTerm);
    }

    @Override
    public List<DeviceHistoryJobEntity> pageFailedJobsCustom(@NonNull Identity accountIdentity, String searchText, @NonNull Pageable pageable) {
        return delegate.pageFailedJobsCustom(accountIdentity, searchText, pageable);
    }

    @Override
    public long countFailedJobsCustom(@NonNull Identity accountIdentity, String searchTerm) {
        return delegate.countFailedJobsCustom(accountIdentity, searchTerm);
    }

    @Override
    public int deleteHistoryJobOlderThan(long timePoint) {
        return delegate.deleteHistoryJobOlderThan(timePoint);
    }

    @Override
    public Optional<DeviceHistoryJobEntity> findByDeviceUuid(@NonNull String deviceUuid) {
        return delegate.findByDeviceUuid(deviceUuid);
    }

    @Override
    public long countAllByDevice(DeviceEntity device) {
        return delegate.countAllByDevice(device);
    }

    @Override
    public DeviceHistoryJobEntity fetchLatestDeviceHistoryJob(@NonNull String deviceUuid) {
        return delegate.fetchLatestDeviceHistoryJob(deviceUuid);
    }
}
