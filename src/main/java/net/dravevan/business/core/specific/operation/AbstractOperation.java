/*
 * Base class for operations that track jobs by zone. Each zone's OperationProgress sits in a
 * concurrent map keyed by zone UUID, and most job methods look up that zone's progress and hand
 * the call to it, returning false or null once the operation is terminated. Operations can be
 * chained with setNextOperation. start then runs down the chain, and terminate succeeds only after
 * the previous operation has terminated. Callers raise and lower a counter around response
 * handling, and while it is above zero termination is refused. Subclasses supply job creation,
 * device-state resolution, denied-job handling and the after-termination hook.
 */
package net.dravevan.business.core.specific.operation;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.device.DeviceEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public abstract class AbstractOperation implements Operation {

    private static final String OPERATION_PROGRESS_NOT_FOUND_FOR_ZONE = "Operation progress not found for zone '{}'",
            OPERATION_IS_TERMINATED = "Operation is terminated";

    /**
     * The logger is built from the runtime class, so each subclass logs under its own name.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    @Getter
    @NonNull
    @EqualsAndHashCode.Include
    protected final String uuid;
    @Getter
    protected final OperationInitInfo initProcessInfo = new OperationInitInfo();
    /**
     * The map is keyed by zone UUID and is concurrent, so job callbacks and the aggregate readers
     * below can use it from different threads without further locking.
     */
    protected final Map<String, OperationProgress> opProgressMap = Maps.newConcurrentMap();
    /**
     * This holds the number of responses being handled right now, and terminate refuses while it
     * is above zero.
     */
    private final AtomicInteger responseHandlingCounter = new AtomicInteger();
    @Getter
    private final AtomicBoolean terminated = new AtomicBoolean();
    /**
     * Whether operation is started
     *
     * @see #start()
     */
    @Getter
    private volatile boolean started;
    /**
     * getZonesWithPendingJobs and getPendingJobs() hold this lock. It is protected, so subclasses
     * can lock the same object and make those two methods wait.
     */
    protected final Object INITIALIZATION_MONITOR = new Object();

    /**
     * The setter is private, so this is set only when a predecessor calls setNextOperation on
     * itself.
     */
    @Getter
    @Setter(AccessLevel.PRIVATE)
    protected AbstractOperation prevOperation;
    @Getter
    protected AbstractOperation nextOperation;

    /**
     * This links both directions. The argument must be non-null, because its setPrevOperation is
     * called right after the field is stored.
     */
    public void setNextOperation(AbstractOperation nextOperation) {
        this.nextOperation = nextOperation;
        nextOperation.setPrevOperation(this);
    }

    @Override
    public abstract void addJob(DeviceEntity device);

    @Override
    public void start() {
        log.debug("Setting started flag to true");
        // The field is volatile, so terminate running on another thread sees this write.
        started = true;

        // Start the chained operation as well
        if (nextOperation != null) {
            // Starting is recursive: for a chain A to B to C, starting A starts all three, while
            // starting B leaves A unstarted.
            nextOperation.start();
        }
    }

    /**
     * Each check returns false without side effects, in this order: already terminated, not
     * started, predecessor not terminated, responses in flight, a zone that refuses. The final
     * compareAndSet lets only one of several concurrent callers get true.
     */
    @Override
    public boolean terminate() {
        log.trace("Checking termination possibility '{}'", uuid);
        if (terminated.get()) {
            log.trace("Termination not allowed, operation is already terminated");
            return false;
        }

        if (!started) {
            log.trace("Termination not allowed, operation is not started");
            return false;
        }

        if (prevOperation != null) {
            if (!prevOperation.terminated.get()) {
                log.trace("Termination not allowed, prev operation is not terminated");
                return false;
            }
        }

        int currentResponseHandlingCount;
        if ((currentResponseHandlingCount = responseHandlingCounter.get()) > 0) {
            log.trace("Termination not allowed, '{}' responses are being handled", currentResponseHandlingCount);
            return false;
        }

        // Termination is not allowed while any zone progress refuses it
        boolean cannotTerminate = opProgressMap.values().stream()
                .anyMatch(progress -> !progress.canTerminate());
        // With no zones the stream is empty, anyMatch yields false, and this check passes.
        if (cannotTerminate) {
            return false;
        }

        boolean terminationApproved = terminated.compareAndSet(false, true);
        log.debug("Termination approved '{}'", terminationApproved);
        return terminationApproved;
    }

    @Override
    public void createOrUpdateOperationProgress(String zoneUuid, Set<String> deviceUuids, CoreConnection connection) {
        // A fresh progress is created on every call. merge stores it if the zone is new; otherwise
        // it combines the existing progress with it through OperationProgress::merge and stores
        // the result.
        opProgressMap.merge(zoneUuid, OperationProgress.create(deviceUuids, connection), OperationProgress::merge);
    }

    @Override
    public void abandonProgress(String zoneUuid) {
        // An unknown zone is ignored without a warning, and the terminated flag is not checked
        // here.
        log.trace("Looking for operation progress for zone '{}' in op '{}'", zoneUuid, uuid);
        OperationProgress progress = opProgressMap.get(zoneUuid);
        if (progress != null) {
            progress.markAsAbandoned();
        }
    }

    @Override
    public void lostJobs(String zoneUuid, Set<String> jobs) {
        // Unlike the methods below, this one runs even after termination.
        log.trace("Timing-out '{}' job(s) in zone '{}'", jobs.size(), zoneUuid);
        OperationProgress progress = opProgressMap.get(zoneUuid);
        if (progress == null) {
            log.warn(OPERATION_PROGRESS_NOT_FOUND_FOR_ZONE, zoneUuid);
            return;
        }

        progress.lostJobs(jobs);
    }

    /**
     * rejectJob, cancel, deny, jobProcessed and canProcess follow one pattern: they return false
     * if terminated or if the zone is unknown (with a warning), and otherwise return the zone
     * progress's answer.
     */
    @Override
    public boolean rejectJob(String job, String zoneUuid) {
        log.trace("Rejecting job '{}' in zone '{}'", job, zoneUuid);
        if (terminated.get()) {
            log.trace(OPERATION_IS_TERMINATED);
            return false;
        }

        OperationProgress progress = opProgressMap.get(zoneUuid);
        if (progress == null) {
            log.warn(OPERATION_PROGRESS_NOT_FOUND_FOR_ZONE, zoneUuid);
            return false;
        }

        return progress.rejectJob(job);
    }

    @Override
    public String discardJob(String job) {
        log.debug("Discarding job '{}'", job);
        if (terminated.get()) {
            log.warn("Discarding not allowed because operation is terminated");
            return null;
        }

        // The zones are walked in the map's unspecified order, and the first progress that accepts
        // the job wins, so if several zones would accept it, which zone is returned is not fixed.
        for (Entry<String, OperationProgress> entry : opProgressMap.entrySet()) {
            String zoneUuid = entry.getKey();
            OperationProgress progress = entry.getValue();

            if (progress.discardJob(job)) {
                log.debug("Discarded in operation progress for zone '{}'", zoneUuid);
                return zoneUuid;
            }
        }

        log.debug("Discarding not allowed");
        return null;
    }

    @Override
    public boolean cancel(String job, String zoneUuid) {
        log.trace("Cancelling job '{}' in zone '{}'", job, zoneUuid);
        if (terminated.get()) {
            log.trace(OPERATION_IS_TERMINATED);
            return false;
        }

        OperationProgress progress = opProgressMap.get(zoneUuid);
        if (progress == null) {
            log.warn(OPERATION_PROGRESS_NOT_FOUND_FOR_ZONE, zoneUuid);
            return false;
        }

        return progress.cancel(job);
    }

    /**
     * This no-argument cancel is a hook that does nothing by default, separate from the per-job
     * cancel above.
     */
    public void cancel() {
        // nothing to do here by default
    }

    @Override
    public boolean deny(String job, String zoneUuid) {
        log.trace("Denying job '{}' in zone '{}'", job, zoneUuid);
        if (terminated.get()) {
            log.trace(OPERATION_IS_TERMINATED);
            return false;
        }

        OperationProgress progress = opProgressMap.get(zoneUuid);
        if (progress == null) {
            log.warn(OPERATION_PROGRESS_NOT_FOUND_FOR_ZONE, zoneUuid);
            return false;
        }

        return progress.deny(job);
    }

    /**
     * The method returns void, so callers cannot tell whether the removal was skipped because the
     * operation was terminated or the zone was unknown.
     */
    @Override
    public void removeJobs(Set<String> jobs, String zoneUuid) {
        log.trace("Removing job(s) '{}' zone '{}'", jobs.size(), zoneUuid);
        if (terminated.get()) {
            log.trace(OPERATION_IS_TERMINATED);
            return;
        }

        OperationProgress progress = opProgressMap.get(zoneUuid);
        if (progress == null) {
            log.warn(OPERATION_PROGRESS_NOT_FOUND_FOR_ZONE, zoneUuid);
            return;
        }

        progress.removeJobs(jobs);
    }

    @Override
    public boolean jobProcessed(String job, String zoneUuid) {
        log.trace("Marking job as processed '{}' in zone '{}'", job, zoneUuid);
        if (terminated.get()) {
            log.trace(OPERATION_IS_TERMINATED);
            return false;
        }

        OperationProgress progress = opProgressMap.get(zoneUuid);
        if (progress == null) {
            log.warn(OPERATION_PROGRESS_NOT_FOUND_FOR_ZONE, zoneUuid);
            return false;
        }

        return progress.jobProcessed(job);
    }

    /**
     * Unlike the other checks, this one is keyed by device uuid rather than job.
     */
    @Override
    public boolean canProcess(String deviceUuid, String zoneUuid) {
        log.trace("Checking if message for device can be processed, device '{}':'{}':'{}'", deviceUuid, zoneUuid, uuid);
        if (terminated.get()) {
            log.trace(OPERATION_IS_TERMINATED);
            return false;
        }

        OperationProgress progress = opProgressMap.get(zoneUuid);
        if (progress == null) {
            log.warn(OPERATION_PROGRESS_NOT_FOUND_FOR_ZONE, zoneUuid);
            return false;
        }

        return progress.canProcessJobResult(deviceUuid);
    }

    @Override
    public void incrementResponseProcessingCounter() {
        log.trace("Incrementing response processing counter");
        int newValue = responseHandlingCounter.incrementAndGet();
        log.trace("Incremented to '{}'", newValue);
    }

    @Override
    public void decrementResponseProcessingCounter() {
        log.trace("Decrementing response processing counter");
        int newValue = responseHandlingCounter.decrementAndGet();
        log.trace("Decremented to '{}'", newValue);
    }

    @Override
    public Map<String, Set<String>> getUnprocessedJobs() {
        log.trace("Collecting unprocessed job(s) from all zone(s)");
        Map<String, Set<String>> unprocessedJobsMap = Maps.newHashMapWithExpectedSize(opProgressMap.size());

        for (Entry<String, OperationProgress> entry : opProgressMap.entrySet()) {
            String zoneUuid = entry.getKey();
            Set<String> unprocessedJobs = entry.getValue().getUnprocessedJobs();
            if (!unprocessedJobs.isEmpty()) {
                log.trace("Collected zone: '{}' job(s): '{}'", zoneUuid, unprocessedJobs);
                unprocessedJobsMap.put(zoneUuid, unprocessedJobs);
            }
        }

        return unprocessedJobsMap;
    }

    @Override
    public int getUnprocessedJobCount() {
        return opProgressMap.values().stream()
                .mapToInt(p -> p.getUnprocessedJobs().size())
                .sum();
    }

    @Override
    public Set<String> getZonesWithPendingJobs() {
        synchronized (INITIALIZATION_MONITOR) {
            log.trace("Collecting zone(s) with pending job(s)");

            Set<String> zones = Sets.newHashSet();

            for (Entry<String, OperationProgress> entry : opProgressMap.entrySet()) {
                if (entry.getValue().hasPendingJobs()) {
                    log.trace("Adding zone '{}'", entry.getKey());
                    zones.add(entry.getKey());
                }
            }

            return zones;
        }
    }

    @Override
    public Map<String, Set<String>> getPendingJobs() {
        synchronized (INITIALIZATION_MONITOR) {
            log.trace("Collecting pending job(s) from all zone(s)");
            Map<String, Set<String>> pendingJobsMap = Maps.newHashMapWithExpectedSize(opProgressMap.size());

            for (Entry<String, OperationProgress> entry : opProgressMap.entrySet()) {
                String zoneUuid = entry.getKey();
                Set<String> pendingJobs = entry.getValue().getPendingJobs();
                if (!pendingJobs.isEmpty()) {
                    log.trace("Collected zone: '{}' job(s): '{}'", zoneUuid, pendingJobs);
                    pendingJobsMap.put(zoneUuid, pendingJobs);
                }
            }

            return pendingJobsMap;
        }
    }

    @Override
    public Set<String> getPendingJobs(String zoneUuid) {
        log.trace("Collecting pending job(s) from zone '{}'", zoneUuid);
        OperationProgress progress = opProgressMap.get(zoneUuid);
        if (progress == null) {
            return Collections.emptySet();
        }

        return progress.getPendingJobs();
    }

    @Override
    public int getDiscardJobsCount() {
        log.trace("Collecting discarded job(s) from zone(s)");
        return opProgressMap.values().stream()
                .mapToInt(progress -> progress.getDiscardedJobs().size())
                .sum();
    }

    @Override
    public int getDeniedJobsCount() {
        log.trace("Collecting denied job(s) from zone(s)");
        return opProgressMap.values().stream()
                .mapToInt(progress -> progress.getDeniedJobs().size())
                .sum();
    }

    @Override
    public float getPercentageProgress() {
        float progress = 0;

        for (OperationProgress op : opProgressMap.values()) {
            progress += op.getPercentageProgress();
        }

        return progress / opProgressMap.size();
    }

    @Override
    public final boolean hasSuccessiveOperation() {
        return nextOperation != null;
    }

    @Override
    public abstract boolean isDeviceRelatedOperation();

    @Override
    public abstract DeviceState resolveNextDeviceState(DeviceState oldState);

    /**
     * This is not part of Operation, so only code that holds an AbstractOperation can call it.
     */
    public abstract void handleDeniedJob(String job, String zoneUuid);

    @Override
    public abstract void afterTermination();

    @Override
    public String toString() {
        // For uuid abc and a subclass named X this gives X{id='abc'}.
        return getClass().getSimpleName() + "{id='" + uuid + '\'' + '}';
    }

}
