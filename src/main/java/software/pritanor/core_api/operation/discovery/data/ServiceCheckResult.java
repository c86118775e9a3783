package software.pritanor.core_api.operation.discovery.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import software.pritanor.core_api.data.Port;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * Whether a port of a connector answered.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ServiceCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private ConnectorType type;
    private Long connectorConfigId;
    private Port port;
    /**
     * Null when the port answered.
     */
    private ConnectionError error;
}
