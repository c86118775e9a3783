/*
 * Stores one device backup as a JPA entity: its type, the raw backup bytes, a last valid time and
 * the owning device, which is loaded lazily and must be present. Identity goes by database id, not
 * by field values.
 */
package net.dravevan.data.schema.backup;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.device.DeviceEntity;

import software.pritanor.core_api.shared.BackupType;

@Entity
@Table(name = "\"backup\"")
public class BackupEntity extends AbstractEntity {

    private static final long serialVersionUID = 6498730072330733019L;

    /**
     * Property names for building queries by string; they match the field names below and the
     * inherited id and createTime.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";

    public static final String FIELD_LAST_VALID_TIME = "lastValidTime";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_BYTES_BACKUP = "bytesBackup";
    public static final String FIELD_DEVICE = "device";

    @Column(name = "last_valid_time")
    @Getter
    @Setter
    protected Long lastValidTime;

    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    @Getter
    @Setter
    private BackupType type;

    @Lob
    @Column(name = "device_backup", nullable = false)
    @Getter
    @Setter
    private byte[] bytesBackup;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @Getter
    @Setter
    private DeviceEntity device;

    @Override
    public boolean equals(Object obj) {
        // Equal only when both are the same instance or both share a non-null id, so two unsaved
        // entities with null ids are never equal.
        return obj == this || obj instanceof BackupEntity && id != null && id.equals(((BackupEntity) obj).getId());
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "BackupEntity(lastValidTime=" + this.getLastValidTime() + ", type=" + this.getType() + ", device=" + this.getDevice() + ")";
    }
}
