package software.pritanor.core_api.operation.discovery;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import software.pritanor.core_api.data.ConnectionOptions;
import software.pritanor.core_api.data.ConnectorConfig;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.NetxmsProxyData;
import software.pritanor.core_api.operation.discovery.data.DeviceDto;
import software.pritanor.core_api.shared.CliModeChangePassword;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreRequest;

/**
 * Starts a discovery operation: one job a device, trying the common credentials, mode change passwords and connectors besides those bound to a device.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class OperationDiscoveryStartRequest extends CoreRequest {

    private static final long serialVersionUID = 1L;

    private ConnectionOptions connectionOptions;
    private Set<DeviceDto> devices = new HashSet<>();
    private Set<Credential> commonCredentials = new LinkedHashSet<>();
    private Set<CliModeChangePassword> cliModeChangePasswords = new HashSet<>();
    private Set<ConnectorConfig> commonConnectorConfigs = new HashSet<>();
    private NetxmsProxyData netxmsProxyData;
}
