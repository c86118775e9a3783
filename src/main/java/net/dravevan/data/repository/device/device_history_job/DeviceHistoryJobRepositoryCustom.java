package net.dravevan.data.repository.device.device_history_job;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

import org.springframework.data.domain.Pageable;

/**
 * Queries on device history jobs. The page and count pairs apply the same filters, so a count
 * gives the total for its paging method.
 */
public interface DeviceHistoryJobRepositoryCustom {

    /**
     * A null or empty searchText applies no text filter.
     */
    List<DeviceHistoryJobEntity> pageSucceedJobsCustom(@NonNull Identity accountIdentity, String searchText,
            @NonNull Pageable pageable);

    long countSucceedJobsCustom(@NonNull Identity accountIdentity, String searchTerm);

    List<DeviceHistoryJobEntity> pageFailedJobsCustom(@NonNull Identity accountIdentity, String searchText,
            @NonNull Pageable pageable);

    long countFailedJobsCustom(@NonNull Identity accountIdentity, String searchTerm);

    /**
     * Deletes jobs with createTime strictly below timePoint and returns how many were removed.
     */
    int deleteHistoryJobOlderThan(long timePoint);

    /**
     * Method finds a device history job record for the given device uuid
     *
     * @param deviceUuid the device UUID to find with
     * @return an Optional holding the {@link DeviceHistoryJobEntity} entity instance, or an empty Optional if not found
     */
    Optional<DeviceHistoryJobEntity> findByDeviceUuid(@NonNull String deviceUuid);

    long countAllByDevice(DeviceEntity device);

    /**
     * Get the latest {@link DeviceHistoryJobEntity} for the given device
     *
     * @param deviceUuid the UUID of the device
     * @return an instance of the latest {@link DeviceHistoryJobEntity} for the given device or null if not found
     */
    DeviceHistoryJobEntity fetchLatestDeviceHistoryJob(@NonNull String deviceUuid);
}
