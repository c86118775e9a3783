/*
 * JPA entity stored in scan_history_job that adds a required canceled flag, a required result text
 * of up to 10000 characters and an embedded executor to the common history job fields.
 */
package net.dravevan.data.schema.job.scan;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.schema.job.AbstractHistoryJob;
import net.dravevan.data.schema.job.Executor;

@Entity
@Table(name = "scan_history_job")
@Getter
@Setter
public class ScanHistoryJob extends AbstractHistoryJob {

    private static final long serialVersionUID = 4703501238989417809L;

    @Column(nullable = false)
    private Boolean canceled;

    @Column(length = 10000, nullable = false)
    private String result;

    @Embedded
    private Executor executor;

    @Override
    public String toString() {
        // result is not included in the printed string.
        return "ScanHistoryJob{" + "id=" + id + ", createTime=" + createTime + ", name='" + getName() + '\'' +
                ", description='" + getDescription() + '\'' + ", canceled='" + canceled + '\'' + ", executor='" +
                executor + '\'' + '}';
    }
}
