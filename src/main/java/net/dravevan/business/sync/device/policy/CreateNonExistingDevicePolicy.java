/*
 * Sorts remote devices only by whether their UUID already exists locally; nothing local is
 * changed. Local devices are indexed by UUID, and each remote device is looked up. Unknown UUIDs
 * go to the created set and known ones to the duplicated set. For example, local {A, B} and remote
 * {B, C} give created {C} and duplicated {B}.
 */
package net.dravevan.business.sync.device.policy;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.business.sync.device.DeviceSyncResult;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * {@link DeviceSyncPolicy} for syncing Devices.
 *
 * <ul>
 *     <li>{@link DeviceEntity} which exist under same UUID is DUPLICATED</li>
 *     <li>{@link DeviceEntity} with unknown UUID is CREATED</li>
 * </ul>
 */
public final class CreateNonExistingDevicePolicy implements DeviceSyncPolicy {

    /**
     * One shared instance; the class keeps no state between calls.
     */
    private static final CreateNonExistingDevicePolicy INSTANCE = new CreateNonExistingDevicePolicy();

    private CreateNonExistingDevicePolicy() {
    }

    public static CreateNonExistingDevicePolicy getInstance() {
        return INSTANCE;
    }

    @Override
    public DeviceSyncResult sync(@NonNull Set<DeviceEntity> localDevices,
                                 @NonNull Set<DeviceEntity> remoteDevices) {

        // Collectors.toMap throws IllegalStateException if two local devices share a UUID.
        Map<String, DeviceEntity> localDeviceMap = localDevices.stream().collect(Collectors.toMap(DeviceEntity::getUuid, device -> device));

        Set<DeviceEntity> toCreateDevices = Sets.newHashSet();
        Set<DeviceEntity> duplicatedDevices = Sets.newHashSet();

        for (DeviceEntity remoteDevice : remoteDevices) {
            DeviceEntity localDevice = localDeviceMap.get(remoteDevice.getUuid());

            // Device has unknown UUID
            if (Objects.isNull(localDevice)) {
                toCreateDevices.add(remoteDevice);
                continue;
            }

            // Device already exists, just add it to duplicates
            duplicatedDevices.add(remoteDevice);
        }

        // This policy never updates or ignores a device, so those two sets are always empty.
        return DeviceSyncResult.builder()
                .createdDevices(toCreateDevices)
                .duplicatedDevices(duplicatedDevices)
                .updatedDevices(Collections.emptySet())
                .ignoredDevices(Collections.emptySet())
                .build();
    }
}
