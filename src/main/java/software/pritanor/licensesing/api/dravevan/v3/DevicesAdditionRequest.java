package software.pritanor.licensesing.api.dravevan.v3;

import java.util.Collection;
import java.util.Set;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

/**
 * Addresses of the devices to license, grouped by the zone they go into.
 */
@Value
@Builder
public class DevicesAdditionRequest {

    String licenseKey;
    Collection<Zone> zones;

    @Value
    @Builder
    public static class Zone {

        String zoneUuid;
        @Singular
        Set<String> addresses;
    }
}
