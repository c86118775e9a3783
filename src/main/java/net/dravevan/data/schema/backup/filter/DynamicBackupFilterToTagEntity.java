/*
 * Maps each row of the backup_filter_tag join table on its own, keyed by filter id and tag id
 * together, so links can be queried without loading either side.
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

@IdClass(DynamicBackupFilterToTagIdClass.class)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Entity
@Table(name = "backup_filter_tag")
public class DynamicBackupFilterToTagEntity {

    @Id
    @Column(name = "backup_filter_id", nullable = false)
    private Long backupFilterId;

    @Id
    @Column(name = "tag_id", nullable = false)
    private Long tagId;

}
