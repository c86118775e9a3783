/*
 * Quartz job that prunes device job, import, network scan and push history under one shared
 * history-jobs retention setting, inside the transaction opened by its base class. Five
 * repositories come from the merged job data map. The retention repository supplies the setting,
 * and the other four are wired into a history job data cleaner only when that setting is enabled.
 * When it is disabled the job logs a warning with the policy and value and deletes nothing.
 */
package net.dravevan.business.scheduler.job;

import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.PushHistoryRepository;
import net.dravevan.business.database.retention.DataCleaner;
import net.dravevan.business.database.retention.HistoryJobDataCleaner;
import net.dravevan.business.scheduler.AbstractTransactionalJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.data.schema.job.HistoryJobsRetention;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteHistoryJobScheduledJob extends AbstractTransactionalJob {

    private static final Logger log = LoggerFactory.getLogger(DeleteHistoryJobScheduledJob.class);

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        // Each key must match the name used when the job data was filled; an absent key yields
        // null, which the cast lets through.
        DeviceHistoryJobRepository deviceHistoryJobRepo = (DeviceHistoryJobRepository) context.getMergedJobDataMap()
                .get("deviceHistoryJobRepo");
        ImportHistoryJobRepository importHistoryJobRepo = (ImportHistoryJobRepository) context.getMergedJobDataMap()
                .get("importHistoryJobRepo");
        NetworkScanHistoryRepository scanHistoryRepo = (NetworkScanHistoryRepository) context.getMergedJobDataMap()
                .get("scanHistoryRepo");
        PushHistoryRepository pushHistoryRepo = (PushHistoryRepository) context.getMergedJobDataMap()
                .get("pushHistoryRepo");
        HistoryJobsRetentionRepository historyJobsRetentionRepo = (HistoryJobsRetentionRepository) context.getMergedJobDataMap()
                .get("historyJobsRetentionRepo");

        // Read before the enabled check so that both branches can log the policy and value.
        HistoryJobsRetention retention = historyJobsRetentionRepo.getRetention();

        if (retention.isEnabled()) {
            log.info("Deleting history jobs. Retention policy = '{}', retention value = '{}'",
                    retention.getPolicy(), retention.getRetentionValue());

            // A new cleaner is built on each run from the four repositories, so it carries no
            // state from one execution to the next.
            DataCleaner<HistoryJobsRetention> dataCleaner = HistoryJobDataCleaner.builder()
                    .deviceHistoryJobRepo(deviceHistoryJobRepo)
                    .importHistoryJobRepo(importHistoryJobRepo)
                    .scanHistoryRepo(scanHistoryRepo)
                    .pushHistoryRepo(pushHistoryRepo)
                    .build();

            // Deletion across all four history kinds happens in this one call, so every change the
            // cleaner makes falls inside the base class's transaction.
            dataCleaner.cleanUpData(retention);

        } else {
            log.warn("History job clean-up is disabled. Retention policy = '{}', retention value = '{}'",
                    retention.getPolicy(), retention.getRetentionValue());
        }
    }

    @Override
    public String toString() {
        return UserJobType.DELETE_HISTORY_JOB.toString();
    }
}
