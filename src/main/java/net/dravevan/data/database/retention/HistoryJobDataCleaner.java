/*
 * Applies an age-based retention policy to four kinds of history job records: device, import,
 * network scan and push. One cutoff instant is computed once and handed to four private helpers.
 * Each helper deletes its repository's records older than that instant, given in epoch seconds,
 * and logs the result. Their counts are summed into the value returned. No other policy is handled
 * here, not even keeping the last N, so any other policy deletes nothing and returns zero.
 */
package net.dravevan.data.database.retention;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.job.push.history_job.PushHistoryJobRepository;
import net.dravevan.data.repository.job.scan.history_job.ScanHistoryJobRepository;
import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.data.schema.job.HistoryJobsRetention;

@Slf4j
@Builder
public class HistoryJobDataCleaner implements DataCleaner<HistoryJobsRetention> {

    @NonNull
    private final DeviceHistoryJobRepository deviceHistoryJobRepo;

    @NonNull
    private final ImportHistoryJobRepository importHistoryJobRepo;

    @NonNull
    private final ScanHistoryJobRepository scanHistoryRepo;

    @NonNull
    private final PushHistoryJobRepository pushHistoryRepo;

    @Override
    public Long cleanUpData(HistoryJobsRetention retention) {
        switch (retention.getPolicy()) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS: {
                // Computed once so all four record types share the same cutoff. With a retention
                // value of 7, every record created more than seven days before this moment is
                // removed.
                Instant timePoint = Instant.now().minus(retention.getRetentionValue(), ChronoUnit.DAYS);
                log.info("Cleaning-up history job(s) created before '{}'", DATE_FORMAT.format(Date.from(timePoint)));
                // The total needs four count queries, so it is gathered only when debug logging is
                // enabled.
                if (log.isDebugEnabled()) {
                    long count = getHistoryJobsTotalCount();
                    log.debug("History jobs count before clean-up is '{}'", count);
                }

                //clean-up device history jobs
                @SuppressWarnings("UnnecessaryLocalVariable")
                int deviceHistoryJobRemoved = cleanUpDeviceHistoryJobs(timePoint);

                //clean-up import history jobs
                @SuppressWarnings("UnnecessaryLocalVariable")
                int importJobRemoved = cleanUpImportHistoryJobs(timePoint);

                //clean-up network scan history jobs
                //noinspection UnnecessaryLocalVariable
                long networkScanJobRemoved = cleanUpNetworkScanHistoryJob(timePoint);

                //clean-up push history jobs
                //noinspection UnnecessaryLocalVariable
                long pushJobRemoved = cleanUpPushHistoryJob(timePoint);

                //calculate clean-up summary
                long cleaned = deviceHistoryJobRemoved + importJobRemoved + networkScanJobRemoved + pushJobRemoved;
                // The total is a long. For example, 3 device, 2 import, 10 scan and 5 push
                // removals log 20.
                log.info("Cleaned-up '{}' history job(s)", cleaned);
                if (log.isDebugEnabled()) {
                    long count = getHistoryJobsTotalCount();
                    log.debug("History jobs count after clean-up is '{}'", count);
                }

                return cleaned;
            }
            // Any policy other than age-based deletion lands here, including keeping the last N
            // entries.
            default: {
                log.warn("Unsupported retention policy = '{}'", retention.getPolicy());
                return 0L;
            }
        }
    }

    /**
     * Adds up the row counts of all four history repositories; the result is used only for the
     * before and after debug messages.
     */
    private long getHistoryJobsTotalCount() {
        long totalCount = 0L;

        totalCount += this.deviceHistoryJobRepo.count();
        totalCount += this.importHistoryJobRepo.count();
        totalCount += this.scanHistoryRepo.count();
        totalCount += this.pushHistoryRepo.count();


        return totalCount;
    }

    /**
     * Deletes device history jobs older than the cutoff and returns the count the repository
     * reports. The before and after counts for this type are debug-only.
     */
    private int cleanUpDeviceHistoryJobs(Instant timePoint) {
        if (log.isDebugEnabled()) {
            long count = deviceHistoryJobRepo.count();
            log.debug("Device history job count before clean-up is '{}'", count);
        }

        //actual delete
        int deleted = deviceHistoryJobRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());

        log.info("Cleaned-up '{}' device history job(s)", deleted);
        if (log.isDebugEnabled()) {
            long count = deviceHistoryJobRepo.count();
            log.debug("Device history job count after clean-up is '{}'", count);
        }

        return deleted;
    }

    /**
     * Same steps as the device helper, applied to import history jobs.
     */
    private int cleanUpImportHistoryJobs(Instant timePoint) {
        if (log.isDebugEnabled()) {
            long count = importHistoryJobRepo.count();
            log.debug("Import history job count before clean-up is '{}'", count);
        }

        //actual delete
        int deleted = importHistoryJobRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());

        log.info("Cleaned-up '{}' import history job(s)", deleted);
        if (log.isDebugEnabled()) {
            long count = importHistoryJobRepo.count();
            log.debug("Import history job count after clean-up is '{}'", count);
        }

        return deleted;
    }

    /**
     * Same steps for network scan history jobs; this repository returns its deleted count as a
     * long.
     */
    private long cleanUpNetworkScanHistoryJob(Instant timePoint) {
        if (log.isDebugEnabled()) {
            long count = scanHistoryRepo.count();
            log.debug("Network scan history job count before clean-up is '{}'", count);
        }

        //actual delete
        long deleted = scanHistoryRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());

        log.info("Cleaned-up '{}' network scan history job(s)", deleted);
        if (log.isDebugEnabled()) {
            long count = scanHistoryRepo.count();
            log.debug("Network scan history job count after clean-up is '{}'", count);
        }

        return deleted;
    }

    /**
     * Same steps for push history jobs, also returning a long count.
     */
    private long cleanUpPushHistoryJob(Instant timePoint) {
        if (log.isDebugEnabled()) {
            long count = pushHistoryRepo.count();
            log.debug("Push history job count before clean-up is '{}'", count);
        }

        //actual delete
        long deleted = pushHistoryRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());

        log.info("Cleaned-up '{}' push history job(s)", deleted);
        if (log.isDebugEnabled()) {
            long count = pushHistoryRepo.count();
            log.debug("Push history job count after clean-up is '{}'", count);
        }

        return deleted;
    }

}
