package net.dravevan._new.application.schedule.use_case;

/**
 * Modifies an existing Schedule.
 */
public interface UpdateScheduleUseCase {
}
