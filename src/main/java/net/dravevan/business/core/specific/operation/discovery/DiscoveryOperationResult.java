package net.dravevan.business.core.specific.operation.discovery;

import com.google.common.collect.Sets;

import java.util.Set;

import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class used by {@link DiscoveryOperation} to add information about discovery job executions. Events describing
 * individual job execution result dispatch information being added to this result instance.
 */
@Getter
@ToString
public final class DiscoveryOperationResult {

    private static final Logger log = LoggerFactory.getLogger(DiscoveryOperationResult.class);

    /**
     * Concurrent sets let job results be added from several threads at once, and a set keeps each
     * device ID only once however often it is reported.
     */
    private final Set<String> successfulJobs = Sets.newConcurrentHashSet();

    private final Set<String> failedJobs = Sets.newConcurrentHashSet();

    /**
     * Adds a successful discovery job. Expects a {@link net.dravevan.data.schema.device.DeviceEntity#getId()} string value describing
     * identification of a device for which a discovery job has been executed.
     *
     * @param job String identification of a device for which a discovery job has been executed.
     */
    public void addSuccessfulJob(final String job) {
        log.trace("Adding successful job '{}'", job);
        this.successfulJobs.add(job);
    }

    /**
     * Adds a failed discovery job. Expects a {@link net.dravevan.data.schema.device.DeviceEntity#getId()} string value describing
     * identification of a device for which a discovery job has been executed.
     *
     * @param job String identification of a device for which a discovery job has been executed.
     */
    public void addFailedJob(final String job) {
        log.trace("Adding failed job '{}'", job);
        // Removing from the successful set first means a failure reported after a success leaves
        // that ID only in the failed set.
        this.successfulJobs.remove(job);
        this.failedJobs.add(job);
    }
}
