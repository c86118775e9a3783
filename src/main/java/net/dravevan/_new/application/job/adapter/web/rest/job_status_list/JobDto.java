/*
 * Mutable row of the job status list response, pairing a job's uuid and type with one task's uuid
 * and state.
 */
package net.dravevan._new.application.job.adapter.web.rest.job_status_list;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.dravevan._new.application.job.domain.JobState;
import net.dravevan.business.core.common.register.OperationType;

/**
 * Lombok derives equals and hashCode from all four fields and adds a setter for each.
 */
@Getter
@EqualsAndHashCode
@Setter
public final class JobDto {

    private String jobUuid;
    private OperationType jobType;
    private String taskUuid;
    private JobState taskState;

    @Override
    public String toString() {
        return "JobDto{jobUuid='" + jobUuid + '\'' +
                ", jobType=" + jobType +
                ", taskUuid='" + taskUuid + '\'' +
                ", taskState=" + taskState +
                '}';
    }
}
