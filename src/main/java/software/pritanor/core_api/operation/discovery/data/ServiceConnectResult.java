package software.pritanor.core_api.operation.discovery.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import software.pritanor.core_api.data.Port;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * Whether a session (SSH, Telnet) could be opened on a port of a connector.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ServiceConnectResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private ConnectorType type;
    private Long connectorConfigId;
    private Port port;
    /**
     * Null when the session was opened.
     */
    private ConnectionError error;
}
