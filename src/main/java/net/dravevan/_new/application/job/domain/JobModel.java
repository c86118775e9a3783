/*
 * Mutable job record that pairs a job's identifier and operation type with the identifier and
 * state of its task.
 */
package net.dravevan._new.application.job.domain;

import lombok.Data;

import net.dravevan.business.core.common.register.OperationType;

@Data
public class JobModel {

    private String jobUuid;

    private OperationType jobType;

    private String taskUuid;

    private JobState taskState;

    @Override
    public String toString() {
        return "JobModel{" +
                "jobUuid='" + jobUuid + '\'' +
                ", jobType=" + jobType +
                ", taskUuid='" + taskUuid + '\'' +
                ", taskState=" + taskState +
                '}';
    }
}
