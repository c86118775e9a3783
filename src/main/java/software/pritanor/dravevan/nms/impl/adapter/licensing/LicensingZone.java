package software.pritanor.dravevan.nms.impl.adapter.licensing;

import java.util.HashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * The licensing server's answers for the devices of one zone, keyed by the zone uuid.
 */
@Getter
@ToString
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class LicensingZone {

    private final String uuid;

    private final Set<LicensingDeviceAction> devices;

    public static LicensingZone newInstance(@NonNull String uuid, @NonNull Set<LicensingDeviceAction> devices) {
        return new LicensingZone(uuid, new HashSet<>(devices));
    }

    /**
     * Adds the other zone's answers to this zone.
     */
    public void merge(@NonNull LicensingZone other) {
        this.devices.addAll(other.getDevices());
    }
}
