package net.dravevan.core.api.registry;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.dravevan.core.api.Job;

/**
 * Jobs registered and not yet finished, by key. A key is held by one job at a time.
 */
public final class JobRegistry {

    private final Map<JobKey, Job> jobs = new ConcurrentHashMap<>();

    /**
     * @return false when a job with the same key is already registered
     */
    public boolean registerJob(Job job) {
        return jobs.putIfAbsent(job.getKey(), job) == null;
    }

    public Job remove(JobKey key) {
        return jobs.remove(key);
    }

    public Collection<Job> getJobs() {
        return jobs.values();
    }

    /**
     * @return the registered jobs of the operation sent by the zone
     */
    public List<Job> getJobs(String operationId, String zoneId) {
        return jobs.values().stream()
                .filter(job -> job.getKey().getOperationId().equals(operationId) && job.getKey().getZoneId().equals(zoneId))
                .collect(Collectors.toList());
    }
}
