package net.dravevan.business.sync.device.policy;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.sync.device.DeviceSyncResult;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * Implementations match devices by UUID only. Returned sets may contain the same mutated local
 * entities that were passed in.
 */
public interface DeviceSyncPolicy {

    /**
     * Sync local and remote Devices as per
     * used implementation.
     *
     * The {@link DeviceSyncResult} will contain
     * a list of {@link DeviceEntity} records to
     * create, duplicate, update and ignore,
     * according to implementation policy.
     *
     * @param localDevices Devices from local DB
     * @param remoteDevices Devices from remote origin
     * @return result of the sync
     */
    DeviceSyncResult sync(@NonNull Set<DeviceEntity> localDevices,
                          @NonNull Set<DeviceEntity> remoteDevices);
}
