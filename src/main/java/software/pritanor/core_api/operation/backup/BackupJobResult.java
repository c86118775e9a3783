package software.pritanor.core_api.operation.backup;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

import software.pritanor.core_api.shared.BackupType;

/**
 * Configuration a backup job read from a device, or why it could not.
 */
@Data
public class BackupJobResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceUuid;
    @ToString.Exclude
    private byte[] backup;
    private BackupType backupType;
    private BackupError error;
    /**
     * Message chain of an unexpected failure.
     */
    private String runtimeError;
    /**
     * Everything the device sent, when the zone collects device output.
     */
    @ToString.Exclude
    private String rawDeviceOutput;
}
