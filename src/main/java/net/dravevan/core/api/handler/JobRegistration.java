package net.dravevan.core.api.handler;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;

import net.dravevan.core.api.Job;

/**
 * Jobs of a start request, split into those registered and those refused.
 */
@Getter
final class JobRegistration {

    private final Set<Job> acceptedJobs = new LinkedHashSet<>();
    private final Set<Job> rejectedJobs = new LinkedHashSet<>();

    void accepted(Job job) {
        acceptedJobs.add(job);
    }

    /**
     * Also for a job that was accepted by the registry and then refused by its executor; it then
     * no longer counts as accepted.
     */
    void rejected(Job job) {
        rejectedJobs.add(job);
    }

    Set<String> getAcceptedJobIds() {
        return acceptedJobs.stream().filter(job -> !rejectedJobs.contains(job)).map(job -> job.getKey().getJobId()).collect(Collectors.toSet());
    }

    Set<String> getRejectedJobIds() {
        return rejectedJobs.stream().map(job -> job.getKey().getJobId()).collect(Collectors.toSet());
    }
}
