/*
 * Applies one push retention policy to non-regular push jobs, either deleting those created more
 * than N days ago or deleting those beyond an allowed count, then counts the non-regular push
 * presets that remain. The deleted ids and the remaining count are published as a
 * PushJobRetentionFinishedEvent, and the number deleted is returned. Both collaborators are
 * required builder fields, so building without either one fails.
 */
package net.dravevan.business.database.retention;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.impl.repository.PushPresetRepository;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.schema.QPushPreset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

@Builder
public class PushJobDataCleaner implements DataCleaner<PushRetention>{

    private static final Logger log = LoggerFactory.getLogger(PushJobDataCleaner.class);

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Integer cleanUpData(PushRetention retention) {
        log.debug("Cleaning-up ( custom ) push history job(s), retention '{}'", retention);

        // Starts empty so that an unsupported policy still logs, publishes the event and returns
        // zero deletions.
        Set<Long> deleted = Collections.emptySet();

        switch (retention.getPolicy()) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                // With a retention value of 30, the cut-off is exactly 30 days before now, and
                // jobs created before that instant are deleted.
                Instant timePoint = Instant.now().minus(retention.getRetentionValue(), ChronoUnit.DAYS);
                log.info("Cleaning-up push job(s) created before '{}'", DATE_FORMAT.format(Date.from(timePoint)));
                deleted = repositoryProvider.lookup(PushPresetRepository.class).deleteNonRegularPushJobsCreatedBeforeTimePoint(timePoint);
                break;
            case KEEP_LAST_ENTITIES:
                log.info("Cleaning-up push job(s), if more record(s) found than '{}'", retention.getRetentionValue());
                deleted = repositoryProvider.lookup(PushPresetRepository.class).deleteNonRegularPushJobsExceedingAllowedJobsLimit(retention.getRetentionValue());
                break;
            default:
                log.warn("Unsupported retention policy = '{}'", retention.getPolicy());
                break;
        }

        // Counted after the deletion, using the same regular-is-false filter, so it reflects what
        // survived this run.
        long remaining = repositoryProvider.lookup(PushPresetRepository.class).count(QPushPreset.pushPreset.regular.isFalse());

        // The middle figure is the count before cleanup: 3 deleted and 7 remaining logs '3/10'.
        log.info("Cleaned-up '{}/{}' push job(s), remaining '{}'", deleted.size(), deleted.size() + remaining, remaining);

        eventPublisher.publishEvent(new PushJobRetentionFinishedEvent(deleted, remaining));

        return deleted.size();
    }

}
