package software.pritanor.dravevan.persistence.spi.connector;

import java.util.Set;

import lombok.Builder;
import lombok.Value;

import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfig;

/**
 * Persistence layer representation of a group of connector configs.
 */
@Value
@Builder(toBuilder = true)
public class ConnectorConfigGroup {

    Long id;
    Long createTime;
    String name;
    String description;
    Set<ConnectorConfig> connectorConfigs;
}
