package software.pritanor.licensesing.api.dravevan.v3;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class KeyRefreshRequest {

    String licenseKey;
}
