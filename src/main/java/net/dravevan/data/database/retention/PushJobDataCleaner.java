/*
 * Applies a retention policy to non-regular push jobs held by the push preset repository, either
 * by creation time or by a maximum number kept. The repository is looked up from the provider on
 * each use. After deleting, it counts the non-regular presets that remain and logs the deleted
 * count against the total before clean-up. It then publishes a PushJobRetentionFinishedEvent with
 * the deleted IDs and the remaining count.
 */
package net.dravevan.data.database.retention;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.schema.job.push.PushRetention;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
public class PushJobDataCleaner implements DataCleaner<PushRetention> {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Long cleanUpData(PushRetention retention) {
        log.debug("Cleaning-up ( custom ) push history job(s), retention '{}'", retention);

        // Starts empty so an unsupported policy still yields a size of zero and an empty set for
        // the event.
        Set<Long> deleted = Collections.emptySet();
        switch(retention.getPolicy()){
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS: {
                Instant timePoint = Instant.now().minus(retention.getRetentionValue(), ChronoUnit.DAYS);
                log.info("Cleaning-up push job(s) created before '{}'", DATE_FORMAT.format(Date.from(timePoint)));

                deleted = repositoryProvider.lookup(PushPresetRepository.class)
                        .deleteNonRegularPushJobsCreatedBeforeTimePoint(timePoint);
                break;
            }

            case KEEP_LAST_ENTITIES: {
                log.info("Cleaning-up push job(s), if more record(s) found than '{}'", retention.getRetentionValue());

                // In this policy the retention value is the highest number of non-regular jobs
                // allowed to stay.
                deleted = repositoryProvider.lookup(PushPresetRepository.class)
                        .deleteNonRegularPushJobsExceedingAllowedJobsLimit(retention.getRetentionValue());
                break;
            }

            default: {
                log.warn("Unsupported retention policy = '{}'", retention.getPolicy());
                break;
            }
        }

        long remaining = repositoryProvider.lookup(PushPresetRepository.class).countNonRegularPushPresets();
        // The total is derived rather than counted: 4 deleted with 16 remaining logs '4/20'.
        log.info("Cleaned-up '{}/{}' push job(s), remaining '{}'", deleted.size(), deleted.size() + remaining, remaining);

        // Published for every policy, including an unsupported one, once the remaining count is
        // known.
        eventPublisher.publishEvent(new PushJobRetentionFinishedEvent(deleted, remaining));

        return (long) deleted.size();
    }
}
