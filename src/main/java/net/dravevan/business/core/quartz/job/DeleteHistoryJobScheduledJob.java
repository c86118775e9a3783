/*
 * Prunes history records of four kinds: device, import, scan and push history jobs. The job pulls
 * the four history repositories and the retention repository from the merged job data map, then
 * reads the current history-job retention. Only when that retention is enabled does it build a
 * HistoryJobDataCleaner over the four repositories and pass it the retention. The selection and
 * deletion of records happen inside the cleaner. Unlike DeleteBackupJob, it needs no Database
 * entry and logs before building the cleaner.
 */
package net.dravevan.business.core.quartz.job;

import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.data.database.retention.DataCleaner;
import net.dravevan.data.database.retention.HistoryJobDataCleaner;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.job.push.history_job.PushHistoryJobRepository;
import net.dravevan.data.repository.job.retention.HistoryJobsRetentionRepository;
import net.dravevan.data.repository.job.scan.history_job.ScanHistoryJobRepository;
import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.data.schema.job.HistoryJobsRetention;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.scheduler.AbstractTransactionalJob;

/**
 * User job for deleting history jobs based on a retention policy.
 */
public class DeleteHistoryJobScheduledJob extends AbstractTransactionalJob {

    private static final Logger log = LoggerFactory.getLogger(DeleteHistoryJobScheduledJob.class);

    @Override
    @SuppressWarnings("unchecked")
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        // These keys must match the names used when the job's data map is filled. Note that the
        // scan and push keys are "scanHistoryRepo" and "pushHistoryRepo", without "Job".
        DeviceHistoryJobRepository deviceHistoryJobRepo = (DeviceHistoryJobRepository) context.getMergedJobDataMap().get("deviceHistoryJobRepo");
        ImportHistoryJobRepository importHistoryJobRepo = (ImportHistoryJobRepository) context.getMergedJobDataMap().get("importHistoryJobRepo");
        ScanHistoryJobRepository scanHistoryRepo = (ScanHistoryJobRepository) context.getMergedJobDataMap().get("scanHistoryRepo");
        PushHistoryJobRepository pushHistoryRepo = (PushHistoryJobRepository) context.getMergedJobDataMap().get("pushHistoryRepo");
        HistoryJobsRetentionRepository historyJobsRetentionRepo = (HistoryJobsRetentionRepository) context.getMergedJobDataMap().get("historyJobsRetentionRepo");

        // The retention is read on every run, so changes to its enabled flag, policy or value take
        // effect at the next firing.
        HistoryJobsRetention retention = historyJobsRetentionRepo.getRetention();

        if (retention.isEnabled()) {
            log.info("Deleting history jobs. Retention policy = '{}', retention value = '{}'",
                    retention.getPolicy(), retention.getRetentionValue());

            // The raw cast to DataCleaner<HistoryJobsRetention> is why unchecked warnings are
            // suppressed on this method. All four repositories are passed even though the
            // retention may only concern some records.
            DataCleaner<HistoryJobsRetention> dataCleaner = (DataCleaner) HistoryJobDataCleaner.builder()
                    .deviceHistoryJobRepo(deviceHistoryJobRepo)
                    .importHistoryJobRepo(importHistoryJobRepo)
                    .scanHistoryRepo(scanHistoryRepo)
                    .pushHistoryRepo(pushHistoryRepo).build();

            // The retention object carries both the policy and the value, and the cleaner uses it
            // to decide which history jobs across the four repositories go.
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
