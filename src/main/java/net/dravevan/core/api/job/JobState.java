package net.dravevan.core.api.job;

/**
 * Lifecycle of a job, see {@link AbstractJob}.
 */
public enum JobState {
    INIT,
    WAITING,
    RUNNING,
    FINISHED,
    CANCELLED
}
