/*
 * Records one push run in push_history_job, adding a canceled flag, the result text and the
 * embedded executor to what AbstractHistoryJob holds.
 */
package net.dravevan.data.schema.job.push;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import net.dravevan.data.schema.job.AbstractHistoryJob;
import net.dravevan.data.schema.job.Executor;

/**
 * DB entity to hold a push history job.
 *
 */
@Entity
@Table(name = "push_history_job")
public class PushHistoryJob extends AbstractHistoryJob {

    private static final long serialVersionUID = -3701778376833171016L;

    @Column(nullable = false)
    private Boolean canceled;

    /**
     * Stored as a required large object; toString leaves it out.
     */
    @Lob
    @Column(nullable = false)
    private String result;

    /**
     * Embedded, so the executor and ip_address columns sit in push_history_job itself; Executor
     * marks the executor column as non-null.
     */
    @Embedded
    private Executor executor;

    @Override
    public String toString() {
        // Wraps the executor in quotes but prints it through Executor.toString, so its own quoted
        // fields nest inside those quotes.
        return "PushHistoryJob{"
                + "id=" + this.id
                + ", createTime=" + this.createTime
                + ", name='" + this.getName() + '\''
                + ", description='" + this.getDescription() + '\''
                + ", canceled='" + this.getCanceled() + '\''
                + ", executor='" + this.executor + '\''
                + '}';
    }

    public Boolean getCanceled() {
        return this.canceled;
    }

    @Override
    public String getResult() {
        return this.result;
    }

    public Executor getExecutor() {
        return this.executor;
    }

    public void setCanceled(final Boolean canceled) {
        this.canceled = canceled;
    }

    public void setResult(final String result) {
        this.result = result;
    }

    public void setExecutor(final Executor executor) {
        this.executor = executor;
    }

}
