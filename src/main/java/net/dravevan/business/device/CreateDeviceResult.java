/*
 * Immutable result of one device creation run, built through the Lombok builder: the devices that
 * were saved, the schedule they were given, and how many requested addresses the licensing server
 * refused.
 */
package net.dravevan.business.device;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;

@Builder
public final class CreateDeviceResult {

    /**
     * Shared instance with an immutable empty set, so callers of empty() cannot add to its device
     * set.
     */
    private static final CreateDeviceResult EMPTY = CreateDeviceResult.builder()
            .createdDevices(Collections.emptySet())
            .build();

    /**
     * When the builder never sets this field it gets a new mutable HashSet; passing null
     * explicitly fails Lombok's null check.
     */
    @NonNull
    @Builder.Default
    private final Set<DeviceEntity> createdDevices = Sets.newHashSet();
    private final ScheduleEntity schedule;
    private final int rejectedDeviceCount;

    /**
     * @return empty result
     */
    public static CreateDeviceResult empty() {
        return EMPTY;
    }

    @Override
    public String toString() {
        // The schedule is left out of the text form.
        return "CreateDeviceResult{" +
                "createdDevices=" + createdDevices +
                ", rejectedDeviceCount=" + rejectedDeviceCount +
                '}';
    }

    /**
     * @return set of successfully created and persisted devices
     */
    @NonNull
    public Set<DeviceEntity> getCreatedDevices() {
        return createdDevices;
    }

    /**
     * @return the used schedule
     */
    public ScheduleEntity getSchedule() {
        return schedule;
    }

    /**
     * @return number of device addresses rejected by the licensing server
     */
    public int getRejectedDeviceCount() {
        return rejectedDeviceCount;
    }
}
