package software.pritanor.licensesing.api.dravevan.v3;

import java.util.List;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

/**
 * Moves several devices at once; each device names the zone it goes into.
 */
@Value
@Builder
public class MultiDeviceUpdateRequest {

    String licenseKey;
    @Singular
    List<Device> devices;

    @Value
    @Builder
    public static class Device {

        String uuid;
        String newZoneUuid;
    }
}
