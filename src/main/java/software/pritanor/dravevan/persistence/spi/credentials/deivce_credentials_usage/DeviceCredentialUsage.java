package software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage;

import lombok.Value;

import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfig;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;
import software.pritanor.dravevan.persistence.spi.device.Device;

/**
 * Persistence layer representation of a credential used by a device over a connector config.
 */
@Value
public class DeviceCredentialUsage {

    Long id;
    Long createTime;
    DeviceCredential deviceCredential;
    Device device;
    ConnectorConfig connectorConfig;
}
