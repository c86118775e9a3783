package software.pritanor.licensesing.api.dravevan.v4;

import lombok.Builder;
import lombok.Value;

import software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType;

@Value
@Builder
public class ZoneUpdateRequest {

    String licenseKey;
    String zoneUuid;
    String name;
    String number;
    ProxyType proxyType;
}
