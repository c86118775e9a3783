/*
 * Runs a single retention pass over push job data. start looks up the oldest PushRetention by
 * create time through the repository provider. If one is found, doStart checks whether it is
 * enabled and, if so, hands it to a newly built PushJobDataCleaner. Any failure is returned as a
 * failed Result rather than thrown. The repository provider and the event publisher are shared
 * with each cleaner it builds.
 */
package net.dravevan._new.application.push.use_case.retention_start;

import static net.dravevan.common.lang.Error.error;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Result;
import net.dravevan.data.database.retention.DataCleaner;
import net.dravevan.data.database.retention.PushJobDataCleaner;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.push.api.retention.PushRetentionRepository;
import net.dravevan.data.schema.job.push.PushRetention;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
public final class PushRetentionStartUseCaseImpl implements PushRetentionStartUseCase {

    @NonNull
    private final RepositoryProvider repoProvider;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<Long> start() {
        log.debug("[start] starting retention");

        // If no retention row exists, the empty Optional becomes a failure with ENTITY_NOT_FOUND.
        // fold then passes that failure on with the same error, and doStart is never called.
        final Result<Long> result = repoProvider.lookup(PushRetentionRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .map(Result::success)
                .orElseGet(() -> Result.failure(error(DataErrorCodes.ENTITY_NOT_FOUND, DataMessages.PUSH_RETENTION_NOT_FOUND.toString())))
                .fold(
                        s -> doStart(s),
                        f -> Result.failure(f.error())
                );

        log.debug("[start] returning = '{}'", result);
        return result;
    }

    /**
     * A fresh cleaner is built on every call and is not kept. Its cleanUpData result is wrapped as
     * a success.
     */
    private Result<Long> doStart(final PushRetention retention) {
        if (retention.isEnabled()) {
            final DataCleaner<PushRetention> dataCleaner = PushJobDataCleaner.builder()
                    .repositoryProvider(repoProvider)
                    .eventPublisher(eventPublisher)
                    .build();

            final Long deletedJobs = dataCleaner.cleanUpData(retention);

            return Result.success(deletedJobs);
        } else {
            // A disabled retention leaves data untouched. It still counts as success, with zero,
            // so callers cannot tell it apart from an enabled pass that removed nothing.
            log.debug("Push job retention is disabled");
            return Result.success(Long.valueOf(0));
        }
    }
}
