package net.dravevan._new.application.schedule.adapter.scheduler;

/**
 * Interface to the Scheduler adapter.
 */
public interface SchedulerAdapter {
}
