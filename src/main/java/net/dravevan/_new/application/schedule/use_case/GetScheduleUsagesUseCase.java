package net.dravevan._new.application.schedule.use_case;

/**
 * Retrieve {@code ScheduleUsage}-objects.
 */
public interface GetScheduleUsagesUseCase {
}
