/*
 * Immutable value that pairs a port number with the set of connector configurations attached to
 * it; the Lombok builder creates ports and copies them with changes.
 */
package software.pritanor.dravevan.persistence.spi.connector;

import java.util.Set;

import lombok.Builder;
import lombok.Value;

import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfig;

@Value
@Builder(toBuilder = true)
public class Port {

    /**
     * Each constant holds the exact name of the field it labels.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_PORT = "port";
    public static final String FIELD_CONNECTOR_CONFIGS = "connectorConfigs";

    Long id;
    Long createTime;
    Integer port;
    Set<ConnectorConfig> connectorConfigs;
}
