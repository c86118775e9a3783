package net.dravevan.business.core.specific.operation.push;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.specific.operation.push.processor.OutputGroupNameResolver;

/**
 * Stores all result data of a push operation run.
 *
 */
@Slf4j
@ToString
public final class PushOperationResult {

    /**
     * For synchronized initialization of output group names during initialization (so their suffix names don't
     * clash during concurrent operations).
     */
    @Getter
    private final Lock outputGroupNameLock = new ReentrantLock();

    /**
     * For resolving output group names. Its usage requires locking using the {@link #outputGroupNameLock}
     * prior to use to guarantee consistency.
     */
    @Getter
    private final OutputGroupNameResolver outputGroupNameResolver = new OutputGroupNameResolver();

    /**
     * UUIDs of all jobs that reported that their operation ran successfully.
     * <p>
     * Set is thread-safe and will hold a maximum of one record for each device.
     */
    @Getter
    private final Set<String> successfulJobs = Sets.newConcurrentHashSet();

    /**
     * UUIDs of all jobs that reported that their operation did not run successfully.
     * <p>
     * Set is thread-safe and will hold a maximum of one record for each device.
     */
    @Getter
    private final Set<String> failedJobs = Sets.newConcurrentHashSet();

    /**
     * A job reported twice is stored once.
     */
    public void addSuccessfulJob(final String job) {
        log.trace("Adding successful job '{}'", job);
        this.successfulJobs.add(job);
    }

    /**
     * A failure reported after a success moves the job to failedJobs. A success reported after a
     * failure leaves the job in both sets.
     */
    public void addFailedJob(final String job) {
        log.trace("Adding failed job '{}'", job);
        this.successfulJobs.remove(job);
        this.failedJobs.add(job);
    }

}
