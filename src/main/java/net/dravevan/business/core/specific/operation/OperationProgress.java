/*
 * Tracks what happened to each delivered job ID for one Core connection. A delivered ID can move
 * into at most one outcome set: processed, cancelled, discarded, rejected, lost or denied. Any ID
 * in none of them counts as pending. The marking and counting methods hold the instance lock, so
 * an ID checked against the other outcomes cannot be claimed by a concurrent call in between.
 * canTerminate combines the pending count with the abandoned flag and the connection's activity,
 * and merge can widen the delivered set after create has built the instance.
 */
package net.dravevan.business.core.specific.operation;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import net.dravevan.business.core.common.connection.CoreConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class-level getters return the live sets held here, not copies, and also expose the
 * connection and the abandoned flag.
 */
@Getter
public final class OperationProgress {

    private static final Logger log = LoggerFactory.getLogger(OperationProgress.class);
    /**
     * Class-wide monitor held only while create builds an instance; the per-instance lock below
     * guards the job sets.
     */
    private static final Object LOCK = new Object[0];
    /**
     * The Lombok getter is suppressed so the monitor object is not reachable from outside.
     */
    @Getter(AccessLevel.NONE)
    private final Object lock = new Object[0];

    private final CoreConnection coreConnection;
    /**
     * The set handed to create is stored as is, so merge and removeJobs modify that same set;
     * outcome sets only ever receive IDs found here.
     */
    private final Set<String> deliveredJobs;
    /**
     * The outcome sets are concurrent, so reading them outside the lock through the getters or
     * toComplexString does not throw on concurrent modification.
     */
    private final Set<String> processedJobs = Sets.newConcurrentHashSet();
    private final Set<String> cancelledJobs = Sets.newConcurrentHashSet();
    private final Set<String> discardedJobs = Sets.newConcurrentHashSet();
    private final Set<String> rejectedJobs = Sets.newConcurrentHashSet();
    private final Set<String> lostJobs = Sets.newConcurrentHashSet();
    private final Set<String> deniedJobs = Sets.newConcurrentHashSet();

    /**
     * Volatile because markAsAbandoned writes it without the lock while canTerminate reads it
     * under the lock.
     */
    private volatile boolean abandoned = false;

    static OperationProgress create(Set<String> jobsHistoryIds, CoreConnection coreConnection) {

        synchronized (LOCK) {
            return new OperationProgress(coreConnection, jobsHistoryIds);
        }
    }

    /**
     * Copies only the argument's delivered IDs; its outcome sets are not carried over, so a job
     * finished in the other instance is pending here until it is marked again. Returns this for
     * chaining.
     */
    OperationProgress merge(OperationProgress progress) {

        synchronized (lock) {
            deliveredJobs.addAll(progress.deliveredJobs);
        }

        return this;
    }

    /**
     * Marks each ID as lost only if it was delivered and has no other outcome; unknown IDs are
     * skipped silently, and an ID already lost stays unchanged because add returns false.
     */
    public void lostJobs(Set<String> jobsHistoryIds) {

        synchronized (lock) {
            for (String jobsHistoryId : jobsHistoryIds) {
                log.trace("Marking job as lost '{}'", jobsHistoryId);
                boolean marked = false;
                boolean isAlreadyPresent = processedJobs.contains(jobsHistoryId)
                        || cancelledJobs.contains(jobsHistoryId)
                        || discardedJobs.contains(jobsHistoryId)
                        || rejectedJobs.contains(jobsHistoryId)
                        || deniedJobs.contains(jobsHistoryId);
                if (deliveredJobs.contains(jobsHistoryId) && !isAlreadyPresent) {
                    marked = lostJobs.add(jobsHistoryId);
                }
                log.trace("Marked '{}'", marked);
            }
        }
    }

    /**
     * Forgets the IDs in every set, delivered included, so they drop out of pending counts and
     * progress; IDs that are not present are ignored.
     */
    public void removeJobs(Set<String> jobsHistoryIds) {

        synchronized (lock) {
            lostJobs.removeAll(jobsHistoryIds);
            rejectedJobs.removeAll(jobsHistoryIds);
            discardedJobs.removeAll(jobsHistoryIds);
            cancelledJobs.removeAll(jobsHistoryIds);
            processedJobs.removeAll(jobsHistoryIds);
            deliveredJobs.removeAll(jobsHistoryIds);
            deniedJobs.removeAll(jobsHistoryIds);
        }
    }

    /**
     * Checks in order: abandoned always allows termination. Otherwise a pending count of zero
     * allows it. A positive count allows it only when the connection is inactive. A negative count
     * logs the full state and allows it.
     */
    boolean canTerminate() {

        synchronized (lock) {
            log.trace("Checking termination possibility zone id '{}'", coreConnection.getZoneUuid());
            if (abandoned) {
                log.trace("Termination allowed, because job(s) are abandoned");
                return true;
            }

            // Example: 5 delivered, 2 processed, 1 cancelled and 1 lost give 5 - 4 = 1 pending, so
            // the result depends on coreConnection.isActive(). The count is exact only while
            // outcome sets are disjoint subsets of deliveredJobs.
            int pendingJobCount = deliveredJobs.size()
                    - (processedJobs.size() + cancelledJobs.size() + discardedJobs.size() + rejectedJobs.size() + lostJobs
                    .size() + deniedJobs.size());
            log.trace("Calculated '{}' pending job(s)", pendingJobCount);

            boolean retval;
            if (pendingJobCount == 0) {
                log.trace("Termination allowed because no pending job(s) remaining");
                retval = true;

            } else if (pendingJobCount > 0) {
                log.trace("Waiting for '{}' pending job(s)", pendingJobCount);

                if (coreConnection.isActive()) {
                    log.trace("Termination denied, Core connection is active");
                    retval = false;
                } else {
                    log.trace("Termination allowed due to inactive Core connection");
                    retval = true;
                }

            } else { // less than 0
                // A negative count means the outcome sets together hold more IDs than delivered,
                // so every set is dumped for diagnosis.
                log.warn("Calculated negative pending job(s) count '{}'", toComplexString());
                retval = true;
            }

            return retval;
        }
    }

    /**
     * Returns a fraction, not a percent: 3 finished out of 4 delivered gives 0.75. With no
     * delivered jobs the float division 0/0 yields NaN instead of throwing.
     */
    public float getPercentageProgress() {

        synchronized (lock) {
            return ((float)(lostJobs.size()
                    + processedJobs.size() + cancelledJobs.size()
                    + discardedJobs.size() + rejectedJobs.size()
                    + deniedJobs.size()) / deliveredJobs.size());
        }
    }

    /**
     * @return was the rejection successful? (will be marked as rejected if the device is in the delivered state)
     */
    public boolean rejectJob(String jobId) {

        synchronized (lock) {
            log.trace("Rejecting job '{}'", jobId);
            boolean rejected = false;

            // The rejected set is left out of this check, so a second reject of the same ID
            // returns false only because add finds it already there.
            boolean isAlreadyPresent = processedJobs.contains(jobId)
                    || cancelledJobs.contains(jobId)
                    || discardedJobs.contains(jobId)
                    || lostJobs.contains(jobId)
                    || deniedJobs.contains(jobId);
            if (deliveredJobs.contains(jobId) && !isAlreadyPresent) {
                rejected = rejectedJobs.add(jobId);
            }

            log.trace("Rejected '{}'", rejected);
            return rejected;
        }
    }

    /**
     * @return was the discard successful? (will be marked as discarded if the device is in the delivered state)
     */
    public boolean discardJob(String jobId) {

        synchronized (lock) {
            log.trace("Discarding job '{}'", jobId);
            boolean discarded = false;

            // Same rule as rejectJob, with discardedJobs the only set left out of the check.
            boolean isAlreadyPresent = processedJobs.contains(jobId)
                    || cancelledJobs.contains(jobId)
                    || rejectedJobs.contains(jobId)
                    || lostJobs.contains(jobId)
                    || deniedJobs.contains(jobId);
            if (deliveredJobs.contains(jobId) && !isAlreadyPresent) {
                discarded = discardedJobs.add(jobId);
            }

            log.trace("Discarded '{}'", discarded);
            return discarded;
        }
    }

    /**
     * @return was the cancellation successful? (will be marked as cancelled if the device is in the delivered state)
     */
    public boolean cancel(String jobId) {

        synchronized (lock) {
            log.trace("Cancelling job '{}'", jobId);
            boolean cancelled = false;
            // Same rule again, here with cancelledJobs excluded.
            boolean isAlreadyPresent = processedJobs.contains(jobId)
                    || discardedJobs.contains(jobId)
                    || rejectedJobs.contains(jobId)
                    || lostJobs.contains(jobId)
                    || deniedJobs.contains(jobId);
            if (deliveredJobs.contains(jobId) && !isAlreadyPresent) {
                cancelled = cancelledJobs.add(jobId);
            }

            log.trace("Cancelled '{}'", cancelled);
            return cancelled;
        }
    }

    /**
     * @return was the denial successful? (will be marked as denied if the device is in the delivered state)
     */
    public boolean deny(String jobId) {

        synchronized (lock) {
            log.trace("Denying job '{}'", jobId);
            boolean denied = false;
            // The denial is refused if the job is already processed, discarded, rejected, lost or cancelled.
            boolean isAlreadyPresent = processedJobs.contains(jobId)
                    || discardedJobs.contains(jobId)
                    || rejectedJobs.contains(jobId)
                    || lostJobs.contains(jobId)
                    || cancelledJobs.contains(jobId);
            // An ID that was never delivered is never denied, whatever the other sets hold.
            if (deliveredJobs.contains(jobId) && !isAlreadyPresent) {
                denied = deniedJobs.add(jobId);
            }

            log.trace("Denied '{}'", denied);
            return denied;
        }
    }

    /**
     * @return was the job successfully handled? (will be marked as processed or not if the device was not in the delivered state)
     */
    public boolean jobProcessed(String jobId) {

        synchronized (lock) {
            log.trace("Marking as processed, job '{}'", jobId);
            boolean processed = false;
            // processedJobs is not checked, so marking the same job twice returns false through
            // add rather than through this check.
            boolean isAlreadyPresent = cancelledJobs.contains(jobId)
                    || discardedJobs.contains(jobId)
                    || rejectedJobs.contains(jobId)
                    || lostJobs.contains(jobId)
                    || deniedJobs.contains(jobId);
            if (deliveredJobs.contains(jobId) && !isAlreadyPresent) {
                processed = processedJobs.add(jobId);
            }

            log.trace("Marked '{}'", processed);
            return processed;
        }
    }

    /**
     * @return can we process the message for the given device id? (when a messages comes from an unknown device, it is
     * ignored - it is not on the delivered list)
     */
    public boolean canProcessJobResult(String jobId) {

        // Read-only counterpart of jobProcessed: true only for a delivered ID with no outcome at
        // all, processed included. A result is therefore accepted until jobProcessed records it,
        // and later duplicates are refused.
        synchronized (lock) {
            log.trace("Checking if message for device can be processed, device '{}'", jobId);
            boolean processingAllowed = false;
            boolean isAlreadyPresent = cancelledJobs.contains(jobId)
                    || discardedJobs.contains(jobId)
                    || rejectedJobs.contains(jobId)
                    || lostJobs.contains(jobId)
                    || deniedJobs.contains(jobId);
            if (deliveredJobs.contains(jobId) && !processedJobs.contains(jobId) && !isAlreadyPresent) {
                processingAllowed = true;
            }

            log.trace("Processing allowed '{}'", processingAllowed);
            return processingAllowed;
        }
    }

    /**
     * Delivered minus every outcome, copied into a new HashSet that the caller may modify without
     * touching this progress.
     */
    public Set<String> getPendingJobs() {

        Set<String> pendingJobIds;
        synchronized (lock) {
            pendingJobIds = Sets.newHashSet(deliveredJobs);
            pendingJobIds.removeAll(processedJobs);
            pendingJobIds.removeAll(discardedJobs);
            pendingJobIds.removeAll(rejectedJobs);
            pendingJobIds.removeAll(cancelledJobs);
            pendingJobIds.removeAll(lostJobs);
            pendingJobIds.removeAll(deniedJobs);
        }

        return pendingJobIds;
    }

    /**
     * Pending jobs plus lost ones, meaning every delivered ID not processed, cancelled, discarded,
     * rejected or denied. The nested getPendingJobs call takes the same lock again, which Java
     * monitors allow because they are reentrant.
     */
    public Set<String> getUnprocessedJobs() {

        synchronized (lock) {
            Set<String> pendingJobIds = getPendingJobs();
            pendingJobIds.addAll(lostJobs);
            return pendingJobIds;
        }
    }

    /**
     * Same arithmetic as canTerminate, but the abandoned flag and connection state play no part.
     */
    public boolean hasPendingJobs() {

        synchronized (lock) {
            log.trace("Looking for pending job(s)");
            boolean hasPending = deliveredJobs.size() - (processedJobs.size() + discardedJobs.size() + rejectedJobs.size() + cancelledJobs
                    .size() + lostJobs.size() + deniedJobs.size()) > 0;
            log.trace("Pending job(s) found '{}'", hasPending);
            return hasPending;
        }
    }

    /**
     * Builds a multi-line dump, one line per set with its size and members, each prefixed with
     * ###; it does not take the instance lock.
     */
    public String toComplexString() {

        String le = System.lineSeparator();
        StringBuilder sb = new StringBuilder();
        sb.append("###").append("OperationProgress zone: ").append(coreConnection.getZoneUuid()).append(le);
        sb.append("###").append("deliveredJobs: ").append(deliveredJobs.size()).append("-").append(Arrays.toString(deliveredJobs.toArray())).append(le);
        sb.append("###").append("processedJobs: ").append(processedJobs.size()).append("-").append(Arrays.toString(processedJobs.toArray())).append(le);
        sb.append("###").append("cancelledJobs: ").append(cancelledJobs.size()).append("-").append(Arrays.toString(cancelledJobs.toArray())).append(le);
        sb.append("###").append("discardedJobs: ").append(discardedJobs.size()).append("-").append(Arrays.toString(discardedJobs.toArray())).append(le);
        sb.append("###").append("rejectedJobs: ").append(rejectedJobs.size()).append("-").append(Arrays.toString(rejectedJobs.toArray())).append(le);
        sb.append("###").append("lostJobs: ").append(lostJobs.size()).append("-").append(Arrays.toString(lostJobs.toArray())).append(le);
        sb.append("###").append("deniedJobs: ").append(deniedJobs.size()).append("-").append(Arrays.toString(deniedJobs.toArray())).append(le);
        return sb.toString();
    }

    /**
     * After this call, canTerminate returns true regardless of pending jobs, while hasPendingJobs
     * and the other queries behave as before.
     */
    public void markAsAbandoned() {
        log.debug("Marking progress as abandoned");
        abandoned = true;
    }

    /**
     * Private, so create is the only way to build an instance.
     */
    private OperationProgress(final CoreConnection connection, final Set<String> jobsHistoryIds) {
        this.coreConnection = connection;
        this.deliveredJobs = jobsHistoryIds;
    }
}
