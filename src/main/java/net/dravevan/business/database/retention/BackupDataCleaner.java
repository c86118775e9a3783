/*
 * Deletes backups under a retention setting and returns how many were removed. The setting either
 * removes backups older than a number of days or keeps only a given number of the latest.
 * Instances come from the Lombok builder with both repositories required non-null. After each run
 * it logs the result and calls runCheckpoint on the backup repository.
 */
package net.dravevan.business.database.retention;

import java.sql.Date;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.persistence.impl.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.data.schema.backup.retention.BackupsRetention;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public class BackupDataCleaner implements DataCleaner<BackupsRetention> {

    private static final Logger log = LoggerFactory.getLogger(BackupDataCleaner.class);

    @NonNull
    private final BackupRepository backupRepo;

    @NonNull
    private final DeviceRepository deviceRepo;

    @Override
    public Integer cleanUpData(BackupsRetention retention) {
        // The extra count queries run only when debug logging is on.
        if(log.isDebugEnabled()) {
            long count = backupRepo.count();
            log.debug("Backup count before clean-up is '{}'", count);
        }

        int deletedBackups = 0;
        switch (retention.getPolicy()) {
            // The cutoff is now minus the retention value in days, for example 30 days before now,
            // and it is passed as epoch seconds. Unique and repeated backups are deleted by two
            // separate calls, and their counts are summed.
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                // @formatter:off
                Instant timePoint = Instant.now().minus(Long.valueOf(retention.getRetentionValue()), ChronoUnit.DAYS);
                // @formatter:on

                log.info("Cleaning-up backup(s) created before '{}'", DATE_FORMAT.format(Date.from(timePoint)));

                deletedBackups = backupRepo.deleteUniqueBackupsOlderThan(timePoint.getEpochSecond());
                deletedBackups += backupRepo.deleteRepeatedBackupsOlderThan(timePoint.getEpochSecond());

                break;
            case KEEP_LAST_ENTITIES:
                log.info("Cleaning-up backup(s) keep last '{}'", retention.getRetentionValue());

                // The long result is narrowed to int.
                deletedBackups = (int)backupRepo.keepLatestBackupsBasedOnRetention(retention.getRetentionValue());

                break;
            // Other policies delete nothing, so 0 is returned.
            default:
                log.warn("Unsupported retention policy = '{}'", retention.getPolicy());
        }
        log.info("Cleaned-up '{}' backup(s)", deletedBackups);

        if(log.isDebugEnabled()) {
            long count = backupRepo.count();
            log.debug("Backup count after clean-up is '{}'", count);
        }

        // Runs after every call, including when the policy is unsupported.
        backupRepo.runCheckpoint();

        return deletedBackups;
    }

}
