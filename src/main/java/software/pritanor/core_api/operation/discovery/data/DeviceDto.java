package software.pritanor.core_api.operation.discovery.data;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

import software.pritanor.core_api.data.ConnectorConfig;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * Device to discover, with what is bound to it. The bound values, when set, are tried instead of
 * the common ones of the request; tagged connectors, when set, replace the common connectors.
 */
@Data
public class DeviceDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String address;
    private Credential boundCredential;
    private CliModeChangePassword boundEnablePassword;
    private CliModeChangePassword boundConfigurePassword;
    private Set<ConnectorConfig> taggedConnectorConfigs;
}
