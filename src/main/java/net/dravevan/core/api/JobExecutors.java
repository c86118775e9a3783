package net.dravevan.core.api;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.core.util.JobThreadPoolTaskExecutor;

import org.springframework.core.task.TaskRejectedException;

/**
 * The executors of each job type, plus the one the device connections read their input on.
 */
@Builder
public final class JobExecutors {

    @NonNull
    private final Map<Class<? extends Job>, JobThreadPoolTaskExecutor> executors;

    @Getter
    @NonNull
    private final JobThreadPoolTaskExecutor expectExecutor;

    public JobThreadPoolTaskExecutor getExecutor(Class<? extends Job> jobClass) {
        final JobThreadPoolTaskExecutor executor = executors.get(jobClass);
        if (executor == null) {
            throw new IllegalArgumentException("No executor for job type " + jobClass.getSimpleName());
        }
        return executor;
    }

    /**
     * @throws TaskRejectedException when the executor of the job's type refuses it
     */
    public void submitJob(Job job) {
        job.submit(getExecutor(job.getClass()));
    }
}
