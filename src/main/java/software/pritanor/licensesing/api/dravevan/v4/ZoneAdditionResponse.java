package software.pritanor.licensesing.api.dravevan.v4;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import software.pritanor.licensesing.api.dravevan._shared_kernel.DenialReason;
import software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType;
import software.pritanor.licensesing.api.dravevan._shared_kernel.Response;

/**
 * The zone as the licensing server registered it, with the UUID it gave it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ZoneAdditionResponse implements Response<ZoneAdditionResponse.AdditionDenialReason> {

    private Long revisionNumber;
    private AdditionDenialReason denialReason;
    private Duplicity duplicity;
    private String zoneUuid;
    private String name;
    private String number;
    private ProxyType proxyType;

    public enum AdditionDenialReason implements DenialReason {
        LICENSE_NOT_FOUND,
        LICENSE_AMOUNT_EXCEEDED,
        DUPLICITY
    }
}
