/*
 * Runs the preset repository's custom preset preview query and logs the inputs and the result at
 * debug level. The returned set is wrapped in a successful OperationResult. Repository failures
 * are logged and rethrown unchanged, so this method never returns a failed result.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.job.push;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.job.push.PushPresetDatabaseService;

@AllArgsConstructor
@Component
public class PushPresetDatabaseServiceImpl implements PushPresetDatabaseService {

    private static final Logger log = LoggerFactory.getLogger(PushPresetDatabaseServiceImpl.class);

    /**
     * Lombok's NonNull combined with the all-args constructor makes construction throw
     * NullPointerException when the repository is null.
     */
    @NonNull
    private final PushPresetRepository presetRepository;

    /**
     * A null accountId throws NullPointerException before any query runs. The search text,
     * pageable, running job IDs and search flag are passed to the repository as given.
     */
    @Override
    public OperationResult<Set<CustomPushPresetProjection>> findCustomPresetPreviews(String searchText, Pageable pageable, @NonNull Long accountId, List<Long> runningJobIds, boolean searchInRunningJobs) {
        log.debug("[findCustomPresetPreviews] search text = '{}', pageable = '{}', account ID = '{}', running jobs = '{}', search in running jobs = '{}'", searchText, pageable, accountId, runningJobIds, searchInRunningJobs);
        Set<CustomPushPresetProjection> presets;
        try {
            presets = presetRepository.findCustomPresetPreviews(searchText, pageable, accountId, runningJobIds, searchInRunningJobs);
        } catch (Exception e) {
            // The debug log records the stack trace, and the rethrow lets the caller see the
            // exception's original type.
            log.debug("[findCustomPresetPreviews] Failed to get presets", e);
            throw e;
        }

        log.debug("[findCustomPresetPreviews] returning = '{}'", presets);
        // An empty set still counts as a success.
        return OperationResult.ofSuccess(presets);
    }
}
