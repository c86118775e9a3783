package software.pritanor.dravevan.nms.spi.scheduler;

import lombok.NonNull;

/**
 * Jobs are addressed only by schedule ID; the schedule supplies the job details, so callers pass
 * nothing else.
 */
public interface NmsSyncScheduler {

    /**
     * Schedules the synchronization job described by the schedule with the given ID.
     *
     * @param syncScheduleId ID of the schedule, which dictates the synchronization job details being scheduled
     */
    void schedule(@NonNull Long syncScheduleId);

    /**
     * Unschedules the synchronization job related to the given schedule ID.
     *
     * @param syncScheduleId ID of the schedule related to the synchronization job being unscheduled
     */
    void unschedule(@NonNull Long syncScheduleId);
}
