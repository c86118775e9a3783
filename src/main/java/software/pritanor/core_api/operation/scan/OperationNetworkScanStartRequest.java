package software.pritanor.core_api.operation.scan;

import java.util.HashSet;
import java.util.Set;

import software.pritanor.core_api.data.ConnectionOptions;
import software.pritanor.core_api.data.ConnectorConfig;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreRequest;

/**
 * Starts a network scan: one job an address.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class OperationNetworkScanStartRequest extends CoreRequest {

    private static final long serialVersionUID = 1L;

    private ConnectionOptions connectionOptions;
    private Set<ConnectorConfig> connectorConfigs = new HashSet<>();
    private Long scanPresetId;
    private Set<String> scanTargets = new HashSet<>();
}
