/*
 * Records who triggered an operation: a named executor plus an optional IP address, with factories
 * for scheduled jobs and API calls.
 */
package net.dravevan._new.application;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
public class ExecutorInfo {

    private static final String SCHEDULED_JOB = "Scheduled job";
    private static final String API_JOB = "API job";

    @NonNull
    private final String executor;
    private final String ipAddress;

    public static ExecutorInfo scheduledJob() {
        return ExecutorInfo.builder().executor(SCHEDULED_JOB).build();
    }

    public static ExecutorInfo apiCall() {
        return ExecutorInfo.builder().executor(API_JOB).build();
    }

    /**
     * Compares the text, so any instance built with executor "Scheduled job" counts as scheduled,
     * not only results of scheduledJob().
     */
    public boolean isScheduled() {
        return SCHEDULED_JOB.equals(this.executor);
    }

    @Override
    public String toString() {
        return "ExecutorInfo{" +
                "executor='" + executor + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                '}';
    }
}
