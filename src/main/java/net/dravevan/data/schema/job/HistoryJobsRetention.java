/*
 * Maps retention settings for job history to the history_jobs_retention table and adds no columns
 * of its own to AbstractRetention; copy and toString read only the inherited state.
 */
package net.dravevan.data.schema.job;

import javax.persistence.Entity;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractRetention;

/**
 * Entity class representing retention of a job history.
 *
 */
@Entity
@Table(name = "history_jobs_retention")
public class HistoryJobsRetention extends AbstractRetention {

    private static final long serialVersionUID = 3303827221170746220L;

    @Override
    public HistoryJobsRetention copy() {
        // Fills a new instance with all six inherited values, id and version included, so the copy
        // stands for the same row rather than a new one.
        HistoryJobsRetention copy = new HistoryJobsRetention();

        copy.setId(this.getId());
        copy.setCreateTime(this.getCreateTime());
        copy.setVersion(this.getVersion());
        copy.setEnabled(this.isEnabled());
        copy.setPolicy(this.getPolicy());
        copy.setRetentionValue(this.getRetentionValue());

        return copy;
    }

    @Override
    public String toString() {
        return "HistoryJobsRetention{"
                + "id=" + this.id
                + ", createTime=" + this.createTime
                + ", version=" + this.getVersion()
                + ", enabled=" + this.isEnabled()
                + ", policy=" + this.getPolicy()
                + ", retentionValue=" + this.getRetentionValue()
                + '}';
    }
}
