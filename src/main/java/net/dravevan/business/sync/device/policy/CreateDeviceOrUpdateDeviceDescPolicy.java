package net.dravevan.business.sync.device.policy;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.dravevan.business.sync.device.DeviceSyncResult;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * {@link DeviceSyncPolicy} for syncing Devices.
 *
 * <ul>
 *     <li>{@link DeviceEntity} with existing UUID is UPDATED and Description taken from remote</li>
 *     <li>{@link DeviceEntity} with unknown UUID is CREATED</li>
 * </ul>
 */
public final class CreateDeviceOrUpdateDeviceDescPolicy implements DeviceSyncPolicy {

    private static final CreateDeviceOrUpdateDeviceDescPolicy INSTANCE = new CreateDeviceOrUpdateDeviceDescPolicy();

    /**
     * Stateless singleton; use getInstance().
     */
    private CreateDeviceOrUpdateDeviceDescPolicy() {
    }

    public static CreateDeviceOrUpdateDeviceDescPolicy getInstance() {
        return INSTANCE;
    }

    @Override
    public DeviceSyncResult sync(Set<DeviceEntity> localDevices, Set<DeviceEntity> remoteDevices) {

        // Duplicate local UUIDs make toMap throw IllegalStateException. Unmatched local devices
        // are not reported anywhere.
        Map<String, DeviceEntity> localDeviceMap = localDevices.stream().collect(Collectors.toMap(DeviceEntity::getUuid, device -> device));

        Set<DeviceEntity> toCreateDevices = Sets.newHashSet();
        Set<DeviceEntity> toUpdateDevices = Sets.newHashSet();

        for (DeviceEntity remoteDevice : remoteDevices) {
            DeviceEntity localDevice = localDeviceMap.get(remoteDevice.getUuid());

            // Device has unknown UUID
            if (Objects.isNull(localDevice)) {
                toCreateDevices.add(remoteDevice);
                continue;
            }

            // Device has existing UUID, copy remote Description and add local to update set
            localDevice.setDescription(remoteDevice.getDescription());
            // The description is overwritten unconditionally, even with null or an identical
            // value. Every matched device is therefore reported as updated, and nothing is ever
            // ignored.
            toUpdateDevices.add(localDevice);
        }

        return DeviceSyncResult.builder()
                .createdDevices(toCreateDevices)
                .duplicatedDevices(Collections.emptySet())
                .updatedDevices(toUpdateDevices)
                .ignoredDevices(Collections.emptySet())
                .build();
    }
}
