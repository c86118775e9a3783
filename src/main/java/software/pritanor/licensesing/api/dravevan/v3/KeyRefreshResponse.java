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
public class KeyRefreshResponse implements Response<KeyRefreshResponse.RefreshDenialReason> {

    private Long revisionNumber;
    private RefreshDenialReason denialReason;
    private long usedSeats;
    private long totalSeats;

    public enum RefreshDenialReason implements DenialReason {
        LICENSE_NOT_FOUND,
        LICENSE_AMOUNT_EXCEEDED
    }
}
