/*
 * Holds the input for one device sync: the incoming devices, the policy that merges them with
 * stored devices, an optional owner, and a discovery flag that defaults to true. Instances are
 * made only through the Lombok builder.
 */
package net.dravevan.business.sync.device;

import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.sync.device.policy.DeviceSyncPolicy;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.device.DeviceEntity;

@Builder
public final class DeviceSyncRequest {

    @NonNull
    private Set<DeviceEntity> devices;

    @NonNull
    private DeviceSyncPolicy syncPolicy;

    /**
     * Optional; when null, sync leaves the owner of created devices as it was.
     */
    private SystemAccountEntity owner;

    @Builder.Default
    private boolean discoveryAllowed = true;

    @NonNull
    public Set<DeviceEntity> getDevices() {
        return devices;
    }

    @NonNull
    public DeviceSyncPolicy getSyncPolicy() {
        return syncPolicy;
    }

    public SystemAccountEntity getOwner() {
        return owner;
    }

    public boolean isDiscoveryAllowed() {
        return discoveryAllowed;
    }

    /**
     * Prints the device count rather than the devices, and omits the discovery flag.
     */
    @Override
    public String toString() {
        return "DeviceSyncRequest{" +
                "devices=" + (Objects.nonNull(devices) ? devices.size() : null) +
                ", syncPolicy=" + syncPolicy +
                ", owner=" + owner +
                '}';
    }

}
