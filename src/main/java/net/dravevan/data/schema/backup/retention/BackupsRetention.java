/*
 * JPA entity on the backups_retention table whose columns all come from AbstractRetention; it adds
 * only a field-by-field copy and a toString.
 */
package net.dravevan.data.schema.backup.retention;

import javax.persistence.Entity;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractRetention;

@Entity
@Table(name = "backups_retention")
public class BackupsRetention extends AbstractRetention {

    private static final long serialVersionUID = 8028492773574800983L;

    @Override
    public BackupsRetention copy() {

        final BackupsRetention retention = new BackupsRetention();

        // Id, create time and version are carried over too, so the copy stands for the same stored
        // row rather than a new unsaved one.
        retention.setId(this.getId());
        retention.setCreateTime(this.getCreateTime());
        retention.setVersion(this.getVersion());
        retention.setEnabled(this.isEnabled());
        retention.setPolicy(this.getPolicy());
        retention.setRetentionValue(this.getRetentionValue());

        return retention;
    }

    @Override
    public String toString() {
        return "BackupsRetention{" + "id=" + id + ", createTime=" + createTime + ", version=" + this.getVersion() + ", enabled=" + isEnabled() + ", policy=" + getPolicy() + ", retentionValue=" + getRetentionValue() + '}';
    }
}
