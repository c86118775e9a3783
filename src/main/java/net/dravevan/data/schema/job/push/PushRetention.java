/*
 * Maps push retention settings to table push_retention, with every column coming from
 * AbstractRetention. copy yields a field-by-field duplicate, id and version included, and toString
 * prints those same fields.
 */
package net.dravevan.data.schema.job.push;

import javax.persistence.Entity;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractRetention;

/**
 * DB model for table push_retention
 *
 *
 */
@Entity
@Table(name = "push_retention")
public class PushRetention extends AbstractRetention {
    @Override
    public PushRetention copy() {
        // The copy keeps the original's id and version, so it stands for the same stored row
        // rather than a new one.
        PushRetention retention = new PushRetention();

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
        return "PushRetention{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", version=" + getVersion() +
                ", enabled=" + isEnabled() +
                ", policy=" + getPolicy() +
                ", retentionValue=" + getRetentionValue() +
                '}';
    }
}
