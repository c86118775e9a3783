package software.pritanor.licensesing.api.dravevan.v3;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import software.pritanor.licensesing.api.dravevan._shared_kernel.DenialReason;
import software.pritanor.licensesing.api.dravevan._shared_kernel.Response;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeviceUpdateResponse implements Response<DeviceUpdateResponse.UpdateDenialReason> {

    private Long revisionNumber;
    private UpdateDenialReason denialReason;

    /**
     * Also the reasons of {@link MultiDeviceUpdateResponse}, for the whole request and for each device.
     */
    public enum UpdateDenialReason implements DenialReason {
        LICENSE_NOT_FOUND,
        LICENSE_AMOUNT_EXCEEDED,
        ZONE_NOT_FOUND,
        DEVICE_NOT_FOUND,
        DEVICE_ALREADY_EXIST
    }
}
