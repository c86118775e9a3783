package net.dravevan.core.api;

import net.dravevan.core.api.registry.JobKey;

import org.springframework.core.task.AsyncTaskExecutor;

/**
 * A unit of work of an operation (one device or address) that runs on a Core executor.
 */
public interface Job extends Runnable {

    JobKey getKey();

    /**
     * Hands this job to the executor that runs it.
     */
    void submit(AsyncTaskExecutor taskExecutor);

    /**
     * @return false when the job had already finished
     */
    boolean cancel();
}
