package net.dravevan._new.application.sync.adapter.scheduler;

import lombok.NonNull;

/**
 * Is responsible for managing NMS sync scheduled jobs.
 *
 */
public interface NmsSyncScheduler {

    /**
     * Adds a new {@link net.dravevan.business.scheduler.Job} of type {@link NmsSyncJob} or modifies an existing one.
     *
     * @param scheduleId to add/modify
     */
    void schedule(@NonNull Long scheduleId);

    /**
     * Removes a {@link net.dravevan.business.scheduler.Job} of type {@link NmsSyncJob} from the scheduler.
     *
     * @param scheduleId to remove
     */
    void unschedule(@NonNull Long scheduleId);
}
