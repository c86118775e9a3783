/*
 * States a job's task can be in, held in JobModel's taskState.
 */
package net.dravevan._new.application.job.domain;

public enum JobState {

    PREPARING,
    QUEUED,
    RUNNING
    ;
}
