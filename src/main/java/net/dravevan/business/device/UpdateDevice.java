/*
 * Immutable carrier pairing a stored device with its NMS counterpart, with a flag and a new value
 * for each of remote UUID, address, zone, managed state and description; instances are made
 * through the Lombok builder.
 */
package net.dravevan.business.device;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.device.DeviceEntity;

import software.pritanor.dravevan.nms.impl.sync_operation.NmsDevice;

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class UpdateDevice {

    // @formatter:off
    @NonNull private final DeviceEntity device;
    /**
     * Lombok's constructor rejects a null device or nmsDevice with NullPointerException, while the
     * other fields may be null.
     */
    @NonNull private final NmsDevice    nmsDevice;

    private final boolean updateRemoteUuid;
    private final String  newRemoteUuid;

    private final boolean updateAddress;
    private final String  newAddress;

    private final boolean updateZone;
    private final String  newZoneUuid;

    private final boolean updateManaged;
    private final boolean managed;

    private final boolean updateDescription;
    private final String  newDescription;
    // @formatter:on

    @Override
    public String toString() {
        return "UpdateDevice{device=" + device + ", nmsDevice=" + nmsDevice + '}';
    }

}
