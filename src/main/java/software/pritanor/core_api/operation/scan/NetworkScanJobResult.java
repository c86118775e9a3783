package software.pritanor.core_api.operation.scan;

import java.io.Serializable;

import lombok.Data;

/**
 * What a scan found at one address. A null availability means it was not tested.
 */
@Data
public class NetworkScanJobResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;
    private Long networkScanPresetId;
    private String reverseDns;
    private Boolean pingAvailable;
    private Boolean sshAvailable;
    private Boolean telnetAvailable;
    private boolean operationDenied;
    /**
     * Message chain of an unexpected failure.
     */
    private String runtimeError;
}
