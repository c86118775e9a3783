package software.pritanor.core_api.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import software.pritanor.core_api.shared.ConnectorType;

import lombok.Data;

/**
 * Connector (service type and its ports) a Core tries on devices.
 */
@Data
public class ConnectorConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private ConnectorType type;
    private Set<Port> ports = new HashSet<>();
}
