/*
 * Hand-written device history job queries for an account, split into succeeded and failed jobs.
 * Each has count and page variants, with or without a search filter. A bulk delete removes the
 * jobs of a set of devices, and a lookup returns the latest job for an identifier.
 */
package net.dravevan.business.database.repository;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.schema.SystemAccount;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface DeviceHistoryJobRepositoryCustom {
    //succeed
    int countSucceedJobsCustom(SystemAccount account);

    List<DeviceHistoryJob> pageSucceedJobsCustom(SystemAccount account, Pageable pageable);

    int countSucceedJobsCustom(SystemAccount account, String searchFilter);

    List<DeviceHistoryJob> pageSucceedJobsCustom(SystemAccount account, String searchFilter, Pageable pageable);


    //failed
    int countFailedJobsCustom(SystemAccount account);

    List<DeviceHistoryJob> pageFailedJobsCustom(SystemAccount account, Pageable pageable);

    int countFailedJobsCustom(SystemAccount account, String searchFilter);

    List<DeviceHistoryJob> pageFailedJobsCustom(SystemAccount account, String searchFilter, Pageable pageable);


    /**
     * The interface defaults to read-only, so this delete overrides it with a writable
     * transaction.
     */
    @Transactional
    long deleteHistoryJobsForDevices(@NonNull Set<Device> devices);

    @Transactional(readOnly = true)
    DeviceHistoryJob fetchLatestDeviceHistoryJob(@NonNull String identifier);
}
