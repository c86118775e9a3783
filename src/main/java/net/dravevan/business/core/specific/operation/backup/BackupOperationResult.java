/*
 * Records a backup run's outcome: job names split into successful and failed sets, plus UUIDs of
 * devices whose backup changed, held in concurrent sets so several threads can add entries at
 * once.
 */
package net.dravevan.business.core.specific.operation.backup;

import com.google.common.collect.Sets;

import java.util.Set;

import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ToString
public class BackupOperationResult {

    private static final Logger log = LoggerFactory.getLogger(BackupOperationResult.class);

    @Getter
    private final Set<String> successfulJobs = Sets.newConcurrentHashSet();
    @Getter
    private final Set<String> failedJobs = Sets.newConcurrentHashSet();
    @Getter
    private final Set<String> backupChanges = Sets.newConcurrentHashSet();

    public void addSuccessfulJob(String job) {
        log.trace("Adding successful job '{}'", job);
        successfulJobs.add(job);
    }

    public void addFailedJob(String job) {
        log.trace("Adding failed job '{}'", job);
        // A failure overrides an earlier success for the same job name by dropping it from
        // successfulJobs first.
        successfulJobs.remove(job);
        failedJobs.add(job);
    }

    public void addBackupChange(String deviceUuid) {
        backupChanges.add(deviceUuid);
    }
}
