/*
 * Maps each row of backup_filter_device_type on its own, keyed by filter id and device type
 * together, so queries can read the pairs without loading filters. deviceType holds the enum
 * constant name as text.
 */
package net.dravevan.data.schema.backup.filter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@IdClass(DynamicBackupFilterToDeviceTypeIdClass.class)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Entity
@Table(name = "backup_filter_device_type")
public class DynamicBackupFilterToDeviceTypeEntity {

    @Id
    @Column(name = "backup_filter_id", nullable = false)
    private Long backupFilterId;

    @Id
    @Column(name = "device_type", nullable = false)
    private String deviceType;

}
