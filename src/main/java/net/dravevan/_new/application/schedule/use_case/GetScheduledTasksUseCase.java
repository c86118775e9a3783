package net.dravevan._new.application.schedule.use_case;

/**
 * Use Case for retrieving scheduled tasks.
 */
public interface GetScheduledTasksUseCase {
}
