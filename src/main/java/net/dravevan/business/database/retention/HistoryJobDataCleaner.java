/*
 * Deletes device, import, network-scan and push history jobs older than a retention window in days
 * and returns the summed count. The four kinds are cleaned one after another, in that order. Only
 * the age-based policy is handled; any other policy logs a warning and returns 0. Each helper
 * follows the same pattern: a debug count before, a delete by epoch seconds, an info log, and a
 * debug count after.
 */
package net.dravevan.business.database.retention;

import java.sql.Date;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.PushHistoryRepository;
import net.dravevan.data.schema.job.HistoryJobsRetention;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public class HistoryJobDataCleaner implements DataCleaner<HistoryJobsRetention> {

    private static final Logger log = LoggerFactory.getLogger(HistoryJobDataCleaner.class);

    @NonNull
    private final DeviceHistoryJobRepository deviceHistoryJobRepo;

    @NonNull
    private final ImportHistoryJobRepository importHistoryJobRepo;

    @NonNull
    private final NetworkScanHistoryRepository scanHistoryRepo;

    @NonNull
    private final PushHistoryRepository pushHistoryRepo;

    @Override
    public Integer cleanUpData(HistoryJobsRetention retention) {
        switch (retention.getPolicy()) {
            // The cutoff is now minus the retention value in days. For example, a value of 7
            // removes jobs created more than a week ago. One timePoint is shared by all four
            // deletions, so they use the same cutoff.
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                // @formatter:off
                Instant timePoint = Instant.now().minus(Long.valueOf(retention.getRetentionValue()), ChronoUnit.DAYS);
                // @formatter:on

                log.info("Cleaning-up history job(s) created before '{}'", DATE_FORMAT.format(Date.from(timePoint)));

                if(log.isDebugEnabled()) {
                    log.debug("History jobs count before clean-up is '{}'", getHistoryJobsTotalCount());
                }

                int deviceHistoryJobRemoved = cleanUpDeviceHistoryJobs(timePoint);
                int importJobRemoved = cleanUpImportHistoryJobs(timePoint);
                int networkScanJobRemoved = cleanUpNetworkScanHistoryJob(timePoint);
                int pushJobRemoved = cleanUpPushHistoryJob(timePoint);

                // Each helper returns only what its own repository reported deleted, so this is
                // the total over all four kinds.
                int cleaned = deviceHistoryJobRemoved + importJobRemoved + networkScanJobRemoved + pushJobRemoved;

                log.info("Cleaned-up '{}' history job(s)", cleaned);

                if(log.isDebugEnabled()) {
                    log.debug("History jobs count after clean-up is '{}'", getHistoryJobsTotalCount());
                }

                return cleaned;
            default:
                log.warn("Unsupported retention policy = '{}'", retention.getPolicy());

                return 0;
        }
    }

    /**
     * Used only for debug logging. Each compound += implicitly narrows the repository count to int
     * before adding it.
     */
    private int getHistoryJobsTotalCount() {
        int totalCount = 0;

        totalCount += deviceHistoryJobRepo.count();
        totalCount += importHistoryJobRepo.count();
        totalCount += scanHistoryRepo.countScanJobs();
        totalCount += pushHistoryRepo.countPushJobs();

        return totalCount;
    }

    /**
     * The counts before and after, which cost extra queries, are taken only when debug logging is
     * on.
     */
    private int cleanUpDeviceHistoryJobs(Instant timePoint) {
        if(log.isDebugEnabled()) {
            long count = deviceHistoryJobRepo.count();
            log.debug("Device history job count before clean-up is '{}'", count);
        }

        int deleted = deviceHistoryJobRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());

        log.info("Cleaned-up '{}' device history job(s)", deleted);

        if(log.isDebugEnabled()) {
            long count = deviceHistoryJobRepo.count();
            log.debug("Device history job count after clean-up is '{}'", count);
        }

        return deleted;
    }

    private int cleanUpImportHistoryJobs(Instant timePoint) {
        if(log.isDebugEnabled()) {
            long count = importHistoryJobRepo.count();
            log.debug("Import history job count before clean-up is '{}'", count);
        }

        int deleted = importHistoryJobRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());

        log.info("Cleaned-up '{}' import history job(s)", deleted);

        if(log.isDebugEnabled()) {
            long count = importHistoryJobRepo.count();
            log.debug("Import history job count after clean-up is '{}'", count);
        }

        return deleted;
    }

    /**
     * The scan and push repositories are counted with countScanJobs and countPushJobs rather than
     * count.
     */
    private int cleanUpNetworkScanHistoryJob(Instant timePoint) {
        if(log.isDebugEnabled()) {
            long count = scanHistoryRepo.countScanJobs();
            log.debug("Network scan history job count before clean-up is '{}'", count);
        }

        int deleted = scanHistoryRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());

        log.info("Cleaned-up '{}' network scan history job(s)", deleted);

        if(log.isDebugEnabled()) {
            long count = scanHistoryRepo.countScanJobs();
            log.debug("Network scan history job count after clean-up is '{}'", count);
        }

        return deleted;
    }

    /**
     * The delete uses the same epoch-second cutoff as the other three kinds.
     */
    private int cleanUpPushHistoryJob(Instant timePoint) {
        if(log.isDebugEnabled()) {
            long count = pushHistoryRepo.countPushJobs();
            log.debug("Push history job count before clean-up is '{}'", count);
        }

        int deleted = pushHistoryRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());

        log.info("Cleaned-up '{}' push history job(s)", deleted);

        if(log.isDebugEnabled()) {
            long count = pushHistoryRepo.countPushJobs();
            log.debug("Push history job count after clean-up is '{}'", count);
        }

        return deleted;
    }

}
