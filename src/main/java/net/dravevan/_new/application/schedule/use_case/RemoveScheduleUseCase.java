package net.dravevan._new.application.schedule.use_case;

/**
 * Marks a Schedule as removed.
 */
public interface RemoveScheduleUseCase {
}
