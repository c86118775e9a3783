package net.dravevan._new.application.schedule.use_case;

/**
 * Create a new Schedule.
 */
public interface CreateScheduleUseCase {
}
