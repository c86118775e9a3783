package software.pritanor.licensesing.api.dravevan.v3;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import software.pritanor.licensesing.api.dravevan._shared_kernel.DenialReason;
import software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType;
import software.pritanor.licensesing.api.dravevan._shared_kernel.Response;

/**
 * The zones and devices the licensing server holds for a key.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class KeySyncResponse implements Response<KeySyncResponse.SyncDenialReason> {

    private Long revisionNumber;
    private SyncDenialReason denialReason;
    private Collection<Zone> zones;

    public enum SyncDenialReason implements DenialReason {
        LICENSE_NOT_FOUND,
        LICENSE_AMOUNT_EXCEEDED
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Zone {

        private String uuid;
        private String name;
        private String number;
        private boolean isDefault;
        private ProxyType proxyType;
        private Collection<Device> devices;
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
