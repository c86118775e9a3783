/*
 * Deletes backups under a retention policy, either removing those older than a number of days or
 * keeping only the newest ones, then logs how many went and asks the database to run an HSQL
 * checkpoint. Backup counts before and after are queried only when debug logging is on. Instances
 * come from the Lombok builder, which rejects a null repository or database.
 */
package net.dravevan.data.database.retention;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.database.Database;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.schema.backup.retention.BackupsRetention;

@Slf4j
@Builder
public class BackupDataCleaner implements DataCleaner<BackupsRetention> {

    @NonNull
    private final BackupRepository backupRepo;

    @NonNull
    private final DeviceRepository deviceRepo;

    @NonNull
    private final Database database;

    @Override
    public Long cleanUpData(BackupsRetention retention) {
        if (log.isDebugEnabled()) {
            long count = backupRepo.count();
            log.debug("Backup count before clean-up is '{}'", count);
        }

        long deletedBackups = 0;
        switch (retention.getPolicy()) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS: {
                // A retention value of 30 gives a cutoff of now minus 30 days; both deletes
                // receive it as epoch seconds and their counts are added together.
                Instant timePoint = Instant.now().minus(retention.getRetentionValue(), ChronoUnit.DAYS);
                log.info("Cleaning-up backup(s) created before '{}'", DATE_FORMAT.format(Date.from(timePoint)));
                deletedBackups = backupRepo.deleteUniqueBackupsOlderThan(timePoint.getEpochSecond());
                deletedBackups += backupRepo.deleteRepeatedBackupsOlderThan(timePoint.getEpochSecond());
                break;
            }
            case KEEP_LAST_ENTITIES: {
                log.info("Cleaning-up backup(s) keep last '{}'", retention.getRetentionValue());
                // In this policy the retention value is the number of backups to keep, not a
                // number of days.
                deletedBackups = backupRepo.keepLatestBackupsBasedOnRetention(retention.getRetentionValue());
                break;
            }
            // An unknown policy deletes nothing, but control still reaches the summary log and the
            // checkpoint below.
            default: {
                log.warn("Unsupported retention policy = '{}'", retention.getPolicy());
                break;
            }
        }

        log.info("Cleaned-up '{}' backup(s)", deletedBackups);
        if (log.isDebugEnabled()) {
            long count = backupRepo.count();
            log.debug("Backup count after clean-up is '{}'", count);
        }

        // Runs after every branch of the switch, including the unsupported one, so each call ends
        // with a checkpoint.
        database.runHsqlCheckpoint();

        return deletedBackups;

    }




}
