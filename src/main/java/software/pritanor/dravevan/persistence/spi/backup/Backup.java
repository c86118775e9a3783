/*
 * Immutable backup record that ties a backup's type, raw bytes and timestamps to its Device.
 * Lombok's @Value makes the fields private and final with getters, and toBuilder lets callers copy
 * a backup with changed fields.
 */
package software.pritanor.dravevan.persistence.spi.backup;

import lombok.Builder;
import lombok.Value;

import software.pritanor.core_api.shared.BackupType;
import software.pritanor.dravevan.persistence.spi.device.Device;

@Value
@Builder(toBuilder = true)
public class Backup {

    /**
     * Each constant holds the exact name of the field it labels, so code can refer to a field by
     * name.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_LAST_VALID_TIME = "lastValidTime";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_BYTES_BACKUP = "bytesBackup";
    public static final String FIELD_DEVICE = "device";

    Long id;
    Long createTime;
    Long lastValidTime;
    BackupType type;
    byte[] bytesBackup;
    Device device;

}
