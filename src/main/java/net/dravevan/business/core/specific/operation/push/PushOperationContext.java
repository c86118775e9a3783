package net.dravevan.business.core.specific.operation.push;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.business.core.specific.operation.push.processor.OutputGroupNameResolver;

/**
 * Stores all result data of a push operation run.
 *
 */
@Slf4j
@ToString
public final class PushOperationContext {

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
     * Set of wrappers describing which jobs had problems during their result processing.
     * <p>
     * Set is thread-safe.
     */
    @Getter
    private final Set<ProcessingError> resultProcessingErrors = Sets.newConcurrentHashSet();

    /**
     * Set of wrappers describing which jobs had problems during their request processing.
     * <p>
     * Set is thread-safe.
     */
    @Getter
    private final Set<ProcessingError> requestProcessingErrors = Sets.newConcurrentHashSet();

    /**
     * A job reported twice is stored once.
     */
    public void addSuccessfulJob(final String job) {
        log.trace("Adding successful job '{}'", job);
        this.successfulJobs.add(job);
    }

    /**
     * Unlike PushOperationResult, this does not remove the job from successfulJobs, so a job can
     * end up in both sets.
     */
    public void addFailedJob(final String job) {
        log.trace("Adding failed job '{}'", job);
        this.failedJobs.add(job);
    }

    /**
     * Errors equal by equals are stored once.
     */
    public void resultProcessingError(final ProcessingError error) {
        log.trace("Adding '{}'", error);
        this.resultProcessingErrors.add(error);
    }

    /**
     * Errors equal by equals are stored once.
     */
    public void requestProcessingError(final ProcessingError error) {
        log.trace("Adding '{}'", error);
        this.requestProcessingErrors.add(error);
    }

}
