package software.pritanor.core_api.data;

import java.io.Serializable;

import lombok.Data;

/**
 * Options of how a Core connects to devices during an operation.
 */
@Data
public class ConnectionOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean applyInterConnectionDelayOnFirstConnection;
    private boolean collectDeviceOutput;
}
