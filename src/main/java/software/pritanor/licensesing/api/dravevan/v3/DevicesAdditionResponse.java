package software.pritanor.licensesing.api.dravevan.v3;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import software.pritanor.licensesing.api.dravevan._shared_kernel.DenialReason;
import software.pritanor.licensesing.api.dravevan._shared_kernel.Response;

/**
 * Per zone, the devices the licensing server approved with the UUIDs it gave them. A zone may be refused on its own.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DevicesAdditionResponse implements Response<DevicesAdditionResponse.AdditionDenialReason> {

    private Long revisionNumber;
    private AdditionDenialReason denialReason;
    private Set<Zone> zones;

    public enum AdditionDenialReason implements DenialReason {
        LICENSE_NOT_FOUND,
        LICENSE_AMOUNT_EXCEEDED
    }

    public enum ZoneDenialReason implements DenialReason {
        ZONE_NOT_FOUND,
        NO_FREE_LICENSES_AVAILABLE
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Zone {

        private String uuid;
        private ZoneDenialReason denialReason;
        private Set<Device> approvedDevices;

        public boolean isOk() {
            return null == denialReason;
        }
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Device {

        private String uuid;
        private String address;
    }
}
