/*
 * Keeps live counters for a dashboard: logged-in users, remote core connections, license seat
 * usage, finished discovery, backup and import runs, and running discovery, backup, push and scan
 * jobs per zone and operation. Operation start events seed per-zone job counts from the
 * operation's init process info. Single job starts add one and job finish events subtract one,
 * while operation finish events drop that operation's counts in every zone. Finished discovery and
 * backup jobs that were not denied queue their duration, and only run() turns that queue into min,
 * average and max, prunes empty zones and recomputes the active zone count. Readers get snapshots
 * assembled from the atomic fields.
 */
package net.dravevan.business.metrics;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import lombok.RequiredArgsConstructor;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperation;
import net.dravevan.business.metrics.shared.dashboard.LicenseKeyInfo;
import net.dravevan.business.metrics.shared.zone.ZoneMetrics;
import net.dravevan.data.repository.device.JobType;

final class RuntimeMetricsContainer implements Runnable {

    /**
     * One significant digit with HALF_UP rounding, so a load of 37.5 reports as 40 and 7.5 as 8.
     */
    private static final MathContext MATH_CONTEXT = new MathContext(1);

    private final CoreProperties coreProperties;

    private final AtomicInteger loggedUserCounter = new AtomicInteger();

    /**
     * Epoch milliseconds taken when the container is constructed, reported unchanged in every
     * snapshot.
     */
    private final long startTime = System.currentTimeMillis();

    /**
     * Replaced as a whole by updateLicenseKeyUsage, so used and total seats are always read as a
     * pair from the same update.
     */
    private final AtomicReference<LicenseKeyInfo> licenseKeyInfo = new AtomicReference<>(LicenseKeyInfo.INITIAL);

    /**
     * Discovery, backup and import run counters only ever increase.
     */
    private final AtomicLong discoveryRunCounter = new AtomicLong();

    private final AtomicLong backupRunCounter = new AtomicLong();

    private final AtomicLong importRunCounter = new AtomicLong();

    /**
     * Written only by the worker in run(); it stays stale between runs.
     */
    private final AtomicLong activeZoneCounter = new AtomicLong();

    /**
     * Incremented and decremented by the core connection callbacks, with no lower bound enforced.
     */
    private final AtomicLong coreOnlineCounter = new AtomicLong();

    private final AtomicLong remoteCoreVersionDifferentCounter = new AtomicLong();

    /**
     * One RunningJobMetrics per job type, each mapping zone uuid to operation id to running job
     * count.
     */
    private final RunningJobMetrics discoveryRunningJobMetrics = new RunningJobMetrics();

    private final RunningJobMetrics backupRunningJobMetrics = new RunningJobMetrics();

    private final RunningJobMetrics pushRunningJobMetrics = new RunningJobMetrics();

    private final RunningJobMetrics scanRunningJobMetrics = new RunningJobMetrics();

    /**
     * Swapped for a new object by the worker; the INITIAL min and max seed the first min and max
     * comparisons.
     */
    private final AtomicReference<RuntimeJobDurationMetrics> discoveryDurationMetricsReference = new AtomicReference<>(RuntimeJobDurationMetrics.INITIAL);

    private final AtomicReference<RuntimeJobDurationMetrics> backupDurationMetricsReference = new AtomicReference<>(RuntimeJobDurationMetrics.INITIAL);

    /**
     * Lets job-finish callbacks hand over durations without touching the worker's totals; entries
     * wait here until the next run().
     */
    private final Queue<JobDuration> jobDurationQueue = new ConcurrentLinkedQueue<>();

    private final MetricWorker metricWorker = new MetricWorker();

    public RuntimeMetricsContainer(final CoreProperties coreProperties) {
        this.coreProperties = coreProperties;
    }

    /**
     * <b>DO NOT CACHE THE RESULT</b>
     *
     * @return actual immutable snapshot view of runtime metrics
     */
    RuntimeDashboardMetrics getRuntimeDashboardMetrics() {

        // Each field is read separately, so values changed while the builder runs may mix
        // before-and-after states; running counts are summed over all zones at call time.
        return RuntimeDashboardMetrics
                .builder()
                .startTime(this.startTime)
                .licenseKeyInfo(this.licenseKeyInfo.get())
                .discoveryRanCount(this.discoveryRunCounter.get())
                .backupRanCount(this.backupRunCounter.get())
                .importRanCount(this.importRunCounter.get())
                .discoveryJobDurationMetrics(this.discoveryDurationMetricsReference.get())
                .backupJobDurationMetrics(this.backupDurationMetricsReference.get())
                .remoteCoreOnlineCount(this.coreOnlineCounter.get())
                .remoteCoreVersionDifferentCount(this.remoteCoreVersionDifferentCounter.get())
                .activeZoneCount(this.activeZoneCounter.get())
                .discoveryDeviceJobRunningCount(this.discoveryRunningJobMetrics.getJobCount())
                .backupDeviceJobRunningCount(this.backupRunningJobMetrics.getJobCount())
                .pushDeviceJobRunningCount(this.pushRunningJobMetrics.getJobCount())
                .scanTargetJobRunningCount(this.scanRunningJobMetrics.getJobCount())
                .build();
    }

    int getLoggedUserCount() {

        return this.loggedUserCounter.get();
    }

    ZoneMetrics getZoneMetrics(String uuid) {

        // Each load is the given zone's running jobs as a percentage of the configured pool
        // maximum for that job type.
        float discoveryThreadPoolLoad = getPercentageTpLoad(uuid, this.discoveryRunningJobMetrics, this.coreProperties.getDiscoveryThreadPoolMaxSize());
        float backupThreadPoolLoad = getPercentageTpLoad(uuid, this.backupRunningJobMetrics, this.coreProperties.getBackupThreadPoolMaxSize());
        float scanThreadPoolLoad = getPercentageTpLoad(uuid, this.scanRunningJobMetrics, this.coreProperties.getScanThreadPoolMaxSize());
        float pushThreadPoolLoad = getPercentageTpLoad(uuid, this.pushRunningJobMetrics, this.coreProperties.getPushThreadPoolMaxSize());

        return ZoneMetrics.builder().discoveryLoad(discoveryThreadPoolLoad).backupLoad(backupThreadPoolLoad).pushLoad(pushThreadPoolLoad).scanLoad(scanThreadPoolLoad).build();
    }

    int incrementLoggedUserCounter() {

        return this.loggedUserCounter.incrementAndGet();
    }

    int decrementLoggedUserCounter() {

        return this.loggedUserCounter.decrementAndGet();
    }

    void updateLicenseKeyUsage(long usedSeats, long totalSeats) {

        // A new info object is stored rather than mutating the current one.
        this.licenseKeyInfo.set(new LicenseKeyInfo(usedSeats, totalSeats));
    }

    long incrementImportRanCounter() {

        return this.importRunCounter.incrementAndGet();
    }

    void discoveryOperationStarted(DiscoveryOperation op) {

        String opId = op.getUuid();

        // addJobCount adds to any existing count, so the sent-to-core counts of each zone are
        // summed into the operation's entry for that zone.
        op.getInitProcessInfo()
                .getZoneInfoMap()
                .values()
                .forEach(zi -> this.discoveryRunningJobMetrics.addJobCount(zi.getZoneUuid(), opId, zi.getSentToCoreCount()));
    }

    void discoveryOperationFinished(DiscoveryOperation op) {

        this.discoveryRunningJobMetrics.removeJobsByOp(op.getUuid());
    }

    /**
     * A denied job still counts as a run and frees its running slot, but contributes no duration.
     */
    void discoveryJobFinished(String opId, String zoneUuid, long jobDuration, boolean denied) {

        // increment discovery run counter
        this.discoveryRunCounter.incrementAndGet();

        // decrement running job count
        this.discoveryRunningJobMetrics.decrementJobCount(opId, zoneUuid);

        // job also has its duration, if it was not denied
        if (!denied) {
            // Duration is only queued here; min, average and max change when the worker drains the
            // queue.
            this.jobDurationQueue.add(JobDurationType.DISCOVERY_JOB_DURATION.from(jobDuration));
        }
    }

    void backupOperationStarted(BackupOperation op) {

        String opId = op.getUuid();

        op.getInitProcessInfo()
                .getZoneInfoMap()
                .values()
                .forEach(zi -> this.backupRunningJobMetrics.addJobCount(zi.getZoneUuid(), opId, zi.getSentToCoreCount()));
    }

    void backupOperationFinished(BackupOperation op) {

        this.backupRunningJobMetrics.removeJobsByOp(op.getUuid());
    }

    void backupJobFinished(String opId, String zoneUuid, long jobDuration, boolean denied) {

        // increment backup run counter
        this.backupRunCounter.incrementAndGet();

        // decrement running job count
        this.backupRunningJobMetrics.decrementJobCount(opId, zoneUuid);

        // job also has its duration, if it was not denied
        if (!denied) {
            this.jobDurationQueue.add(JobDurationType.BACKUP_JOB_DURATION.from(jobDuration));
        }
    }

    void pushOperationStarted(PushOperation op) {

        String opId = op.getUuid();

        op.getInitProcessInfo()
                .getZoneInfoMap()
                .values()
                .forEach(zi -> this.pushRunningJobMetrics.addJobCount(zi.getZoneUuid(), opId, zi.getSentToCoreCount()));
    }

    void pushOperationFinished(PushOperation op) {

        this.pushRunningJobMetrics.removeJobsByOp(op.getUuid());
    }

    /**
     * Push jobs have no run counter and no duration tracking, only the running count.
     */
    void pushJobFinished(String opId, String zoneUuid) {

        // decrement running job count
        this.pushRunningJobMetrics.decrementJobCount(opId, zoneUuid);
    }

    void scanOperationStarted(NetworkScanOperation op) {

        String opId = op.getUuid();

        op.getInitProcessInfo()
                .getZoneInfoMap()
                .values()
                .forEach(zi -> this.scanRunningJobMetrics.addJobCount(zi.getZoneUuid(), opId, zi.getSentToCoreCount()));
    }

    /**
     * Job count divided by pool size, times 100, capped at 100 and rounded to one significant
     * digit. Example: 3 jobs with a pool of 8 give 37.5, reported as 40; 12 jobs give 150, capped
     * to 100. A zone with no entry, or a non-positive count, reports 0.
     */
    private float getPercentageTpLoad(String uuid, RunningJobMetrics metrics, int maxTpThreadCount) {

        long jobCount = metrics.getJobCount(uuid);

        if (jobCount > 0) {
            // With a pool size of 0 the float division yields Infinity, which the cap below turns
            // into 100.
            float load = ((float) jobCount / maxTpThreadCount) * 100;

            load = load <= 100 ? load : 100;

            // BigDecimal rounding avoids the float noise of scaling and truncating by hand.
            return BigDecimal.valueOf(load).round(MATH_CONTEXT).floatValue();
        }

        return 0f;
    }

    void scanOperationFinished(NetworkScanOperation op) {

        this.scanRunningJobMetrics.removeJobsByOp(op.getUuid());
    }

    void scanJobFinished(String opId, String zoneUuid) {

        // decrement running job count
        this.scanRunningJobMetrics.decrementJobCount(opId, zoneUuid);
    }

    @Override
    public void run() {

        // The worker's totals are plain fields, so run() is meant to be invoked by one thread at a
        // time.
        this.metricWorker.run();
    }

    /**
     * Counts a single job added after the operation's initial batch; job types without a case
     * below are ignored.
     */
    public void newJobStarted(String opId, String zoneUuid, JobType jobType) {

        switch (jobType) {
            case DISCOVERY:
                this.discoveryRunningJobMetrics.addJobCount(zoneUuid, opId, 1);
                break;
            case BACKUP:
                this.backupRunningJobMetrics.addJobCount(zoneUuid, opId, 1);
                break;
            case PUSH:
                this.pushRunningJobMetrics.addJobCount(zoneUuid, opId, 1);
                break;
            case SCAN:
                this.scanRunningJobMetrics.addJobCount(zoneUuid, opId, 1);
                break;
        }
    }

    public void coreConnectionOpened() {

        this.coreOnlineCounter.incrementAndGet();
    }

    public void coreConnectionClosed() {

        this.coreOnlineCounter.decrementAndGet();
    }

    public void invalidCoreConnectionOpened() {

        this.remoteCoreVersionDifferentCounter.incrementAndGet();
    }

    public void invalidCoreConnectionClosed() {

        this.remoteCoreVersionDifferentCounter.decrementAndGet();
    }

    /**
     * Returns the live reference itself, so a set through it changes what later snapshots report.
     */
    AtomicReference<LicenseKeyInfo> getLicenseKeyInfo() {

        return this.licenseKeyInfo;
    }

    /**
     * Each constant builds a JobDuration tagged with itself, and the worker branches on that tag
     * to pick the discovery or backup totals.
     */
    private enum JobDurationType {
        DISCOVERY_JOB_DURATION {
            @Override
            JobDuration from(long duration) {
                return new JobDuration(this, duration);
            }
        },
        BACKUP_JOB_DURATION {
            @Override
            JobDuration from(long duration) {
                return new JobDuration(this, duration);
            }
        };

        abstract JobDuration from(long duration);
    }

    /**
     * Immutable pair of duration kind and value, with the constructor generated for the two final
     * fields.
     */
    @RequiredArgsConstructor
    private static class JobDuration {

        private final JobDurationType type;
        private final long duration;
    }

    /**
     * Counts are kept per operation inside each zone, so finishing an operation can remove exactly
     * its share from every zone.
     */
    static class RunningJobMetrics {

        private final Map<String, Map<String, AtomicLong>> zoneToOperationMapping = Maps.newConcurrentMap();

        /**
         * Read-only view of the live key set; callers copy it to get a stable set.
         */
        private Set<String> getZones() {

            return Collections.unmodifiableSet(this.zoneToOperationMapping.keySet());
        }

        /**
         * Sums every counter in every zone. Example: zone A {op1: 2} and zone B {op1: 1, op2: 3}
         * give 6.
         */
        private long getJobCount() {

            return this.zoneToOperationMapping
                    .values()
                    .stream()
                    .flatMap(opMap -> opMap.values().stream())
                    .mapToLong(AtomicLong::get)
                    .sum();
        }

        /**
         * Returns 0 for a zone with no entry, including one already pruned.
         */
        private long getJobCount(String zoneUuid) {

            Map<String, AtomicLong> opMapping = this.zoneToOperationMapping.get(zoneUuid);

            if (opMapping == null) {
                return 0;
            }

            return opMapping
                    .values()
                    .stream()
                    .mapToLong(AtomicLong::get)
                    .sum();
        }

        /**
         * compute on the outer map creates the zone's map and adds to the counter under that
         * zone's lock, so it cannot interleave with the zone removal in decrementJobCount.
         */
        private void addJobCount(String zoneUuid, String opId, int jobCount) {

            this.zoneToOperationMapping.compute(zoneUuid, (zUuid, opMap) -> {
                if (opMap == null) {
                    opMap = Maps.newConcurrentMap();
                }
                opMap.compute(opId, (oId, jobCounter) -> {
                    if (jobCounter == null) {
                        jobCounter = new AtomicLong();
                    }
                    jobCounter.addAndGet(jobCount);
                    return jobCounter;
                });
                return opMap;
            });
        }

        /**
         * Leaves empty zone maps behind; the worker's cleanup removes them later.
         */
        private void removeJobsByOp(String opId) {

            this.zoneToOperationMapping.forEach((zoneUuid, opMap) -> opMap.remove(opId));
        }

        /**
         * Does nothing when the zone or operation is absent, for example after removeJobsByOp
         * already dropped the operation.
         */
        private void decrementJobCount(String opId, String zoneUuid) {

            Map<String, AtomicLong> operationToJobCounterMapping = this.zoneToOperationMapping.get(zoneUuid);

            if (operationToJobCounterMapping != null) {
                AtomicLong jobCounterForOperation = operationToJobCounterMapping.get(opId);

                if (jobCounterForOperation != null) {
                    long currentRunningJobCount = jobCounterForOperation.decrementAndGet();

                    // When the count reaches 0, the operation entry and then an emptied zone entry
                    // are removed, so idle zones stop counting as active.
                    if (currentRunningJobCount == 0) {
                        this.zoneToOperationMapping.computeIfPresent(zoneUuid, (zUuid, opMap) -> {
                            // last job removed, remove the operation
                            opMap.computeIfPresent(opId, (oId, jobCounter) -> jobCounter.get() == 0 ? null : jobCounter);

                            // last operation removed, remove the zone
                            return opMap.isEmpty() ? null : opMap;
                        });
                    }
                }
            }
        }
    }

    /**
     * Inner class, so it reads and writes the container's fields directly; its totals accumulate
     * over the container's lifetime.
     */
    private class MetricWorker implements Runnable {

        /**
         * Running sums since startup, so the averages are means over all jobs seen, not per
         * interval.
         */
        private long totalDiscoveryDuration;
        private long totalDiscoveryJobRunCount;

        private long totalBackupDuration;
        private long totalBackupJobRunCount;

        @Override
        public void run() {

            // Cleanup runs before the active zone count so that zones whose operations were all
            // removed are not counted.
            cleanupRunningJobMetrics();

            calculateJobDurationMetrics();

            calculateActiveZoneCount();
        }

        private void calculateActiveZoneCount() {

            Set<String> activeZones = Sets.newHashSet();

            activeZones.addAll(discoveryRunningJobMetrics.getZones());
            activeZones.addAll(backupRunningJobMetrics.getZones());
            activeZones.addAll(pushRunningJobMetrics.getZones());
            activeZones.addAll(scanRunningJobMetrics.getZones());

            RuntimeMetricsContainer.this.activeZoneCounter.set(activeZones.size());
        }

        private void cleanupRunningJobMetrics() {

            // Removes whole zone entries whose operation map is empty, left behind by
            // removeJobsByOp.
            discoveryRunningJobMetrics.zoneToOperationMapping.values().removeIf(Map::isEmpty);
            backupRunningJobMetrics.zoneToOperationMapping.values().removeIf(Map::isEmpty);
            pushRunningJobMetrics.zoneToOperationMapping.values().removeIf(Map::isEmpty);
            scanRunningJobMetrics.zoneToOperationMapping.values().removeIf(Map::isEmpty);
        }

        private void calculateJobDurationMetrics() {

            // Starts from the published min and max, so min and max carry over across runs rather
            // than resetting.
            long currentDiscoveryDurationMin = RuntimeMetricsContainer.this.discoveryDurationMetricsReference.get().getMin();
            long currentDiscoveryDurationMax = RuntimeMetricsContainer.this.discoveryDurationMetricsReference.get().getMax();

            long currentBackupDurationMin = RuntimeMetricsContainer.this.backupDurationMetricsReference.get().getMin();
            long currentBackupDurationMax = RuntimeMetricsContainer.this.backupDurationMetricsReference.get().getMax();

            JobDuration jobDuration;
            // Drains everything queued so far; durations added during the drain are handled in
            // this run or the next.
            while ((jobDuration = jobDurationQueue.poll()) != null) {
                if (jobDuration.type == JobDurationType.DISCOVERY_JOB_DURATION) {
                    this.totalDiscoveryJobRunCount += 1;
                    this.totalDiscoveryDuration += jobDuration.duration;

                    currentDiscoveryDurationMin = Math.min(currentDiscoveryDurationMin, jobDuration.duration);
                    currentDiscoveryDurationMax = Math.max(currentDiscoveryDurationMax, jobDuration.duration);
                } else if (jobDuration.type == JobDurationType.BACKUP_JOB_DURATION) {
                    this.totalBackupJobRunCount += 1;
                    this.totalBackupDuration += jobDuration.duration;

                    currentBackupDurationMin = Math.min(currentBackupDurationMin, jobDuration.duration);
                    currentBackupDurationMax = Math.max(currentBackupDurationMax, jobDuration.duration);
                }
            }

            // Integer division truncates, for example a total of 2500 over 3 jobs gives 833; it
            // stays 0 until a job has been seen.
            long currentDiscoveryDurationAvg = 0;
            if (this.totalDiscoveryJobRunCount > 0) {
                currentDiscoveryDurationAvg = this.totalDiscoveryDuration / this.totalDiscoveryJobRunCount;
            }

            RuntimeJobDurationMetrics newDiscoveryDurationMetrics = new RuntimeJobDurationMetrics(currentDiscoveryDurationMin, currentDiscoveryDurationAvg, currentDiscoveryDurationMax);
            // Publishes min, average and max in one set, so a reader gets all three from the same
            // run.
            discoveryDurationMetricsReference.set(newDiscoveryDurationMetrics);


            long currentBackupDurationAvg = 0;
            if (this.totalBackupJobRunCount > 0) {
                currentBackupDurationAvg = this.totalBackupDuration / this.totalBackupJobRunCount;
            }

            RuntimeJobDurationMetrics newBackupDurationMetrics = new RuntimeJobDurationMetrics(currentBackupDurationMin, currentBackupDurationAvg, currentBackupDurationMax);
            backupDurationMetricsReference.set(newBackupDurationMetrics);
        }
    }
}
