/*
 * Serves pages and totals of device history jobs for one account, split into succeeded and failed
 * sets. Each of the four methods follows the same path. It logs the inputs and returns an empty
 * result when the account identity carries no id. Otherwise it calls the matching custom query on
 * the repository, converts the returned entities to models through the mapper where rows come
 * back, and wraps the outcome in a success result. Repository failures are logged and rethrown
 * unchanged, so no method here builds a failed OperationResult itself.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.device.history_job;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.device.history_job.DeviceHistoryJob;
import software.pritanor.dravevan.persistence.spi.device.history_job.DeviceHistoryJobDatabaseService;

/**
 * {@link DeviceHistoryJobDatabaseService} implementation.
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class DeviceHistoryJobDatabaseServiceImpl implements DeviceHistoryJobDatabaseService {

    @NonNull
    private final DeviceHistoryJobRepository deviceHistoryJobRepository;
    @NonNull
    private final DeviceHistoryJobMapper deviceHistoryJobMapper;

    /**
     * Pages the succeeded jobs of one account. Lombok null-checks only the identity and the
     * pageable and throws NullPointerException on null. The search text may be null and is passed
     * to the repository as given.
     */
    @Override
    public @NonNull OperationResult<List<DeviceHistoryJob>> pageSucceedJobs(final @NonNull Identity accountIdentity, final String searchText, final @NonNull Pageable pageable) {
        log.debug("[pageSucceedJobs] account identity = '{}', searchText = '{}' and pageable = '{}'", accountIdentity, searchText, pageable);

        // An identity without an id cannot match any stored job. The repository is therefore
        // skipped, and an empty list is returned as a success rather than as an error.
        if (Objects.isNull(accountIdentity.getId())) {
            log.debug("[pageSucceedJobs] returning success of empty list due to account identity empty");

            return OperationResult.ofSuccess(Collections.emptyList());
        }

        final List<DeviceHistoryJob> jobs;
        // The repository page is converted entity by entity into a new list, kept in the order the
        // repository returned it.
        try {
            jobs = this.deviceHistoryJobRepository.pageSucceedJobsCustom(accountIdentity, searchText, pageable)
                    .stream()
                    .map(this.deviceHistoryJobMapper::toModel)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // The exception is logged only at debug level and rethrown as is, so the caller
            // receives the original exception and this method never returns a non-success result.
            log.debug("[pageSucceedJobs] failed to page succeed device history jobs", e);
            throw e;
        }

        log.debug("[pageSucceedJobs] returning = '{}'", jobs);

        return OperationResult.ofSuccess(jobs);
    }

    /**
     * Counts succeeded jobs from the same account and search text arguments that pageSucceedJobs
     * takes, with no paging.
     */
    @Override
    public @NonNull OperationResult<Long> countSucceedJobs(final @NonNull Identity accountIdentity, final String searchText) {
        log.debug("[countSucceedJobs] account identity = '{}' and searchText = '{}'", accountIdentity, searchText);

        // This is the same guard as in the paging methods: an identity with no id yields a
        // successful count of 0 instead of a query.
        if (Objects.isNull(accountIdentity.getId())) {
            log.debug("[countSucceedJobs] returning success of 0 device history jobs due to account identity empty");

            return OperationResult.ofSuccess(0L);
        }

        final long count;
        try {
            count = this.deviceHistoryJobRepository.countSucceedJobsCustom(accountIdentity, searchText);
        } catch (Exception e) {
            log.debug("[countSucceedJobs] failed to count succeed device history jobs", e);
            throw e;
        }

        log.debug("[countSucceedJobs] returning = '{}'", count);

        return OperationResult.ofSuccess(count);
    }

    /**
     * Mirrors pageSucceedJobs for failed jobs; only the repository query differs.
     */
    @Override
    public @NonNull OperationResult<List<DeviceHistoryJob>> pageFailedJobs(final @NonNull Identity accountIdentity, final String searchText, final @NonNull Pageable pageable) {
        log.debug("[pageFailedJobs] account identity = '{}', searchText = '{}' and pageable = '{}'", accountIdentity, searchText, pageable);

        if (Objects.isNull(accountIdentity.getId())) {
            log.debug("[pageFailedJobs] returning success of empty list due to account identity empty");

            return OperationResult.ofSuccess(Collections.emptyList());
        }

        final List<DeviceHistoryJob> jobs;
        try {
            jobs = this.deviceHistoryJobRepository.pageFailedJobsCustom(accountIdentity, searchText, pageable)
                    .stream()
                    .map(this.deviceHistoryJobMapper::toModel)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            log.debug("[pageFailedJobs] failed to page failed device history jobs", e);
            throw e;
        }

        log.debug("[pageFailedJobs] returning = '{}'", jobs);

        return OperationResult.ofSuccess(jobs);
    }

    /**
     * Mirrors countSucceedJobs for failed jobs.
     */
    @Override
    public @NonNull OperationResult<Long> countFailedJobs(final @NonNull Identity accountIdentity, final String searchText) {
        log.debug("[countFailedJobs] account identity = '{}' and searchText = '{}'", accountIdentity, searchText);

        if (Objects.isNull(accountIdentity.getId())) {
            log.debug("[countFailedJobs] returning success of 0 device history jobs due to account identity empty");

            return OperationResult.ofSuccess(0L);
        }

        final long count;
        try {
            count = this.deviceHistoryJobRepository.countFailedJobsCustom(accountIdentity, searchText);
        } catch (Exception e) {
            log.debug("[countFailedJobs] failed to count failed device history jobs", e);
            throw e;
        }

        log.debug("[countFailedJobs] returning = '{}'", count);

        return OperationResult.ofSuccess(count);
    }
}
