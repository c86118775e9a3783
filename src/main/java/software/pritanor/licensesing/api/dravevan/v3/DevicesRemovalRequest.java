package software.pritanor.licensesing.api.dravevan.v3;

import java.util.Set;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class DevicesRemovalRequest {

    String licenseKey;
    Set<String> deviceUuids;
}
