package software.pritanor.core_api.operation.discovery;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import lombok.Data;
import lombok.ToString;

import software.pritanor.core_api.operation.discovery.data.AuthenticationError;
import software.pritanor.core_api.operation.discovery.data.AuthenticationResult;
import software.pritanor.core_api.operation.discovery.data.ConnectionError;
import software.pritanor.core_api.operation.discovery.data.DeviceInfoResult;
import software.pritanor.core_api.operation.discovery.data.ModeSwitchResult;
import software.pritanor.core_api.operation.discovery.data.ServiceCheckResult;
import software.pritanor.core_api.operation.discovery.data.ServiceConnectResult;

/**
 * What discovery found out about a device, stage by stage: service check, service connect,
 * login, device info and CLI modes.
 */
@Data
public class DiscoveryJobResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceUuid;
    private Set<ServiceCheckResult> serviceCheckResults = new LinkedHashSet<>();
    private Set<ServiceConnectResult> serviceConnectResults = new LinkedHashSet<>();
    private Set<AuthenticationResult> authenticationResults = new LinkedHashSet<>();
    private DeviceInfoResult deviceInfoResult;
    private ModeSwitchResult modeSwitchResult;
    /**
     * Message chain of an unexpected failure.
     */
    private String runtimeError;
    /**
     * Everything the device sent, when the zone collects device output.
     */
    @ToString.Exclude
    private String rawDeviceOutput;

    /**
     * @return whether vendor, type and model of the device were found
     */
    public boolean isDiscovered() {
        return deviceInfoResult != null && deviceInfoResult.getError() == null;
    }

    /**
     * @return whether discovery was denied by the Core configuration
     */
    public boolean isDenied() {
        return Stream.concat(serviceCheckResults.stream().map(ServiceCheckResult::getError),
                        serviceConnectResults.stream().map(ServiceConnectResult::getError))
                .anyMatch(ConnectionError.OPERATION_DENIED::equals)
                || authenticationResults.stream().map(AuthenticationResult::getError).anyMatch(AuthenticationError.OPERATION_DENIED::equals);
    }
}
