/*
 * Declares the custom queries on output-group devices: bulk deletes and updates by lists of
 * identities, lookups by device identity or address, and counting and paged listing of one group's
 * devices limited to an account, with optional search text. Count and list methods come in pairs
 * that take the same group, account and search arguments, so a caller can size a page and then
 * fetch it with matching criteria.
 */
package net.dravevan.data.repository.job.push.output_group_device;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public interface OutputGroupDeviceRepositoryCustom {

    long deleteAllByPushOutputGroupIdentityIn(@NonNull List<Identity> outputGroupIdentities);

    Page<OutputGroupDeviceEntity> findAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities);

    long updateZoneNumberByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull String zoneNumber);

    long updateAddressAndDescriptionByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, String address, String description);

    long countOutputGroupDevices(PushOutputGroupEntity outputGroup);

    Set<OutputGroupDeviceEntity> findAllByDeviceAddress(@NonNull String address);

    /**
     * Overloaded with the two-argument update below; the number and types of the arguments decide
     * which one runs.
     */
    void update(@NonNull Long deviceId, @NonNull DeviceVendor vendor, @NonNull DeviceType type, String model);

    void update(@NonNull Long zoneId, @NonNull String zoneNumber);

    long doCountOutputGroupDevices(@NonNull Long outputGroupId, @NonNull Long accountId, @Nullable String searchText);

    long doCountOutputGroupDevicesUsingFilteringIfRequired(@NonNull Long outputGroupId, @NonNull Long accountId, @Nullable String searchText);

    List<OutputGroupDeviceEntity> doGetOutputGroupDevices(@NonNull Long outputGroupId, @NonNull Pageable pageable, @NonNull Long accountId, @Nullable String searchText);

    List<OutputGroupDeviceEntity> doGetOutputGroupDevicesUsingFilteringIfRequired(@NonNull Long outputGroupId, @NonNull Pageable pageable, @NonNull Long accountId, @Nullable String searchText);
}
