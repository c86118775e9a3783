/*
 * Query filter for the job status list holding an optional job uuid and job type; the class-level
 * constraint rejects filters that set both.
 */
package net.dravevan._new.application.job.adapter.web.rest.job_status_list;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.dravevan.business.core.common.register.OperationType;

@Setter
@Getter
@EqualsAndHashCode
@JobStatusListFilterConstraint
public final class JobStatusListFilterDto {

    private String jobUuid;
    /**
     * Null means no type filter.
     */
    private OperationType jobType;

    @Override
    public String toString() {
        return "JobStatusListFilterDto{jobUuid='" + jobUuid + '\'' +
                ", jobType=" + jobType +
                '}';
    }
}
