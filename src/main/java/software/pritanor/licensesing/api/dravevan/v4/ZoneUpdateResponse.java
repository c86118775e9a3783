package software.pritanor.licensesing.api.dravevan.v4;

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
public class ZoneUpdateResponse implements Response<ZoneUpdateResponse.UpdateDenialReason> {

    private Long revisionNumber;
    private UpdateDenialReason denialReason;
    private Duplicity duplicity;

    public enum UpdateDenialReason implements DenialReason {
        LICENSE_NOT_FOUND,
        LICENSE_AMOUNT_EXCEEDED,
        ZONE_NOT_FOUND,
        DUPLICITY
    }
}
