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
public class DevicesRemovalResponse implements Response<DevicesRemovalResponse.RemovalDenialReason> {

    private Long revisionNumber;
    private RemovalDenialReason denialReason;

    public enum RemovalDenialReason implements DenialReason {
        LICENSE_NOT_FOUND,
        LICENSE_AMOUNT_EXCEEDED
    }
}
