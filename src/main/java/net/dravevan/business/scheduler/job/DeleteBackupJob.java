/*
 * Quartz job that applies the stored backup retention setting inside the transaction opened by its
 * base class. It reads three repositories from the merged job data map and loads the retention
 * record. Only when retention is enabled does it build a backup data cleaner over the backup and
 * device repositories and pass it the retention; otherwise it logs a warning and deletes nothing.
 */
package net.dravevan.business.scheduler.job;

import net.dravevan._new.application.backup.adapter.persistence.impl.repository.BackupRepository;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.retention.BackupDataCleaner;
import net.dravevan.business.database.retention.DataCleaner;
import net.dravevan.business.scheduler.AbstractTransactionalJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.data.schema.backup.retention.BackupsRetention;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteBackupJob extends AbstractTransactionalJob {

    private static final Logger log = LoggerFactory.getLogger(DeleteBackupJob.class);

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        // These keys must match the names used when the job data was filled; a missing key yields
        // null, which the cast lets through.
        BackupRepository backupRepo = (BackupRepository) context.getMergedJobDataMap().get("backupRepo");
        DeviceRepository deviceRepo = (DeviceRepository) context.getMergedJobDataMap().get("deviceRepo");
        BackupsRetentionRepository backupRetentionRepo = (BackupsRetentionRepository) context
                .getMergedJobDataMap().get("backupsRetentionRepo");

        // The record is not null-checked, so a null retention ends the run with a
        // NullPointerException at the isEnabled call.
        BackupsRetention retention = backupRetentionRepo.getRetention();

        if (retention.isEnabled()) {
            DataCleaner<BackupsRetention> dataCleaner = BackupDataCleaner.builder()
                    .backupRepo(backupRepo)
                    .deviceRepo(deviceRepo)
                    .build();

            log.info("Deleting backups. Retention policy = '{}', retention value = '{}'",
                     retention.getPolicy(), retention.getRetentionValue());

            // Which backups are removed depends on the policy and value in the retention, as
            // interpreted by the cleaner.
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
