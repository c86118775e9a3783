/*
 * The job reads the stored backup retention on every run. Only when that retention is enabled does
 * it build a BackupDataCleaner from the backup repository, device repository and Database in the
 * merged job data map, and give it the retention to apply. Which backups are removed is decided by
 * the cleaner from the policy and retention value. The job itself only gates on the enabled flag
 * and logs.
 */
package net.dravevan.business.core.quartz.job;

import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.retention.BackupDataCleaner;
import net.dravevan.data.database.retention.DataCleaner;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.backup.retention.BackupsRetentionRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.schema.backup.retention.BackupsRetention;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.scheduler.AbstractTransactionalJob;

/**
 * User job for deleting device backups based on a retention policy.
 */
public class DeleteBackupJob extends AbstractTransactionalJob {

    private static final Logger log = LoggerFactory.getLogger(DeleteBackupJob.class);

    @Override
    @SuppressWarnings("unchecked")
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        // Each collaborator is looked up by key in the merged map, which combines job detail and
        // trigger data. A missing key gives null, which fails only when that object is first used.
        BackupRepository backupRepo = (BackupRepository) context.getMergedJobDataMap().get("backupRepo");
        DeviceRepository deviceRepo = (DeviceRepository) context.getMergedJobDataMap().get("deviceRepo");
        BackupsRetentionRepository backupRetentionRepo = (BackupsRetentionRepository) context.getMergedJobDataMap().get("backupsRetentionRepo");
        Database database = (Database) context.getMergedJobDataMap().get("database");

        // Because the retention is fetched fresh each run, a changed policy or value applies at
        // the next firing without rescheduling the job.
        BackupsRetention retention = backupRetentionRepo.getRetention();

        if (retention.isEnabled()) {
            // The raw cast assigns the built cleaner to DataCleaner<BackupsRetention>. This is why
            // the method suppresses unchecked warnings.
            DataCleaner<BackupsRetention> dataCleaner = (DataCleaner) BackupDataCleaner.builder()
                    .backupRepo(backupRepo)
                    .deviceRepo(deviceRepo)
                    .database(database).build();

            log.info("Deleting backups. Retention policy = '{}', retention value = '{}'",
                    retention.getPolicy(), retention.getRetentionValue());

            dataCleaner.cleanUpData(retention);
        } else {
            log.warn("Backup clean-up is disabled. Retention policy = '{}', retention value = '{}'",
                    retention.getPolicy(), retention.getRetentionValue());
        }
    }

    @Override
    public String toString() {
        return UserJobType.DELETE_BACKUP.toString();
    }
}
