/*
 * Outcome of a device update: the devices whose address changed and how many descriptions changed.
 */
package net.dravevan.business.device;

import com.google.common.collect.Sets;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.device.DeviceEntity;

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class UpdateDeviceResult {

    /**
     * Built with defaults, an empty address set and a count of zero; empty() returns this one
     * shared instance.
     */
    private static final UpdateDeviceResult EMPTY = UpdateDeviceResult.builder()
            .build();

    @NonNull
    @Builder.Default
    private final Set<DeviceEntity> addressUpdatedDevices = Sets.newHashSet();

    private final int descriptionUpdatedCount;


    public static UpdateDeviceResult empty() {
        return EMPTY;
    }

    @Override
    public String toString() {
        return "UpdateResult{addressUpdatedDevices=" + addressUpdatedDevices + ", descriptionUpdatedCount="
                + descriptionUpdatedCount + '}';
    }
}
