/*
 * Holds a sync policy's outcome as four device sets: created, updated, duplicated and ignored.
 * DeviceSyncerImpl saves the created and updated sets, raises events for them, and does not touch
 * the other two.
 */
package net.dravevan.business.sync.device;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.data.schema.device.DeviceEntity;

@Builder
public final class DeviceSyncResult {

    @NonNull
    private final Set<DeviceEntity> createdDevices;

    @NonNull
    private final Set<DeviceEntity> updatedDevices;

    @NonNull
    private final Set<DeviceEntity> duplicatedDevices;

    @NonNull
    private final Set<DeviceEntity> ignoredDevices;

    public @NonNull Set<DeviceEntity> getCreatedDevices() {
        return this.createdDevices;
    }

    public @NonNull Set<DeviceEntity> getUpdatedDevices() {
        return this.updatedDevices;
    }

    public @NonNull Set<DeviceEntity> getDuplicatedDevices() {
        return this.duplicatedDevices;
    }

    public @NonNull Set<DeviceEntity> getIgnoredDevices() {
        return this.ignoredDevices;
    }

    /**
     * Shows sizes only: 3 created and nothing else prints createdDevices=3 with the other three
     * counts at 0.
     */
    @Override
    public String toString() {
        return "DeviceSyncResult{" +
                "createdDevices=" + this.createdDevices.size() +
                ", updatedDevices=" + this.updatedDevices.size() +
                ", duplicatedDevices=" + this.duplicatedDevices.size() +
                ", ignoredDevices=" + this.ignoredDevices.size() +
                '}';
    }
}
