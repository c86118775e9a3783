package software.pritanor.licensesing.api.dravevan.v3;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import software.pritanor.licensesing.api.dravevan._shared_kernel.Response;
import software.pritanor.licensesing.api.dravevan.v3.DeviceUpdateResponse.UpdateDenialReason;

/**
 * Per device, whether the licensing server accepted its move.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MultiDeviceUpdateResponse implements Response<UpdateDenialReason> {

    private Long revisionNumber;
    private UpdateDenialReason denialReason;
    private Set<Device> devices;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Device {

        private String uuid;
        private UpdateDenialReason denialReason;

        public boolean isDenied() {
            return null != denialReason;
        }
    }
}
