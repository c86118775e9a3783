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

import org.apache.commons.lang3.StringUtils;

/**
 * {@link DeviceSyncPolicy} for syncing Devices.
 *
 * <ul>
 *     <li>{@link DeviceEntity} with unknown UUID is CREATED</li>
 *     <li>{@link DeviceEntity} with existing UUID and not empty Description is IGNORED</li>
 *     <li>{@link DeviceEntity} with existing UUID and empty Description is UPDATED</li>
 * </ul>
 */
public final class CreateDeviceOrUpdateDeviceDescIfEmptyPolicy implements DeviceSyncPolicy {

    /**
     * Stateless, so one shared instance serves every caller; the constructor is private to keep it
     * that way.
     */
    private static final CreateDeviceOrUpdateDeviceDescIfEmptyPolicy INSTANCE = new CreateDeviceOrUpdateDeviceDescIfEmptyPolicy();

    private CreateDeviceOrUpdateDeviceDescIfEmptyPolicy() {
    }

    public static CreateDeviceOrUpdateDeviceDescIfEmptyPolicy getInstance() {
        return INSTANCE;
    }

    @Override
    public DeviceSyncResult sync(@NonNull Set<DeviceEntity> localDevices,
                                 @NonNull Set<DeviceEntity> remoteDevices) {

        // Two local devices with the same UUID make toMap throw IllegalStateException. Local
        // devices without a remote match end up in no result set.
        Map<String, DeviceEntity> localDeviceMap = localDevices.stream().collect(Collectors.toMap(DeviceEntity::getUuid, device -> device));

        Set<DeviceEntity> toCreateDevices = Sets.newHashSet();
        Set<DeviceEntity> toUpdateDevices = Sets.newHashSet();
        Set<DeviceEntity> toIgnoreDevices = Sets.newHashSet();

        for (DeviceEntity remoteDevice : remoteDevices) {
            DeviceEntity localDevice = localDeviceMap.get(remoteDevice.getUuid());

            // Device has unknown UUID
            if (Objects.isNull(localDevice)) {
                // The remote instance is created as is. Matched devices are put in the result as
                // their local instance.
                toCreateDevices.add(remoteDevice);
                continue;
            }

            // Device has existing UUID; update it only if its
            // Description is empty, otherwise ignore it
            if (StringUtils.isEmpty(localDevice.getDescription())) {
                // Set Description if not set but existing UUID
                localDevice.setDescription(remoteDevice.getDescription());

                // Mutates the local entity in place before collecting it. "Empty" means null or
                // "", so a whitespace-only description counts as set. A null remote description
                // still counts as an update.
                toUpdateDevices.add(localDevice);
            } else {
                // The remote description is discarded here. The local device is reported
                // unchanged.
                toIgnoreDevices.add(localDevice);
            }
        }

        return DeviceSyncResult.builder()
                .createdDevices(toCreateDevices)
                .duplicatedDevices(Collections.emptySet())
                .updatedDevices(toUpdateDevices)
                .ignoredDevices(toIgnoreDevices)
                .build();
    }
}
