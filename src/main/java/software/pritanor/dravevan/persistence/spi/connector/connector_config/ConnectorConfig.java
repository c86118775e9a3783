/*
 * Lombok value class with final fields for a connector configuration's id, creation time, enabled
 * flag, type, group and ports; toBuilder() starts an edited copy.
 */
package software.pritanor.dravevan.persistence.spi.connector.connector_config;

import java.util.Set;

import lombok.Builder;
import lombok.Value;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.persistence.spi.connector.ConnectorConfigGroup;
import software.pritanor.dravevan.persistence.spi.connector.Port;

@Value
@Builder(toBuilder = true)
public class ConnectorConfig {

    /**
     * Each constant equals its field's name exactly, and nothing links them at compile time, so
     * renaming a field means editing its constant too.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_ENABLED = "enabled";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_CONNECTOR_CONFIG_GROUP = "connectorConfigGroup";
    public static final String FIELD_PORTS = "ports";

    Long id;
    Long createTime;
    boolean enabled;
    ConnectorType type;
    ConnectorConfigGroup connectorConfigGroup;
    Set<Port> ports;

}
