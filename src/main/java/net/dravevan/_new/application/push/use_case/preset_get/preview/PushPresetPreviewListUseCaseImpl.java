/*
 * Lists push preset previews for the command's principal and adds live push status from the core
 * operation manager to each one. The status is keyed by preset id and set in place while
 * streaming. A LinkedHashSet keeps persistence order and drops equal entries, and the result is
 * returned as one Spring page. The custom variant first turns the search text into optional
 * running operation ids for the query.
 */
package net.dravevan._new.application.push.use_case.preset_get.preview;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.business.core.CoreApi;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;
import net.dravevan.data.repository.job.push.preset.PushPresetPreviewProjection;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Slf4j
public final class PushPresetPreviewListUseCaseImpl implements PushPresetPreviewListUseCase {

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final CoreApi coreApi;

    @Override
    public Page<PushPresetPreviewProjection> list(@NonNull final PushPresetPreviewListCommand command) {
        log.debug("[list] list push preset preview command = '{}'", command);

        // Only the principal is read from the command here; paging and search text are not passed
        // to persistence on this path.
        final Set<PushPresetPreviewProjection> presetPreviews = pushPersistence.getPresetPreviews(command.getPrincipal())
                .stream()
                .peek(pushPresetPreview -> {
                    final var runningJob = coreApi.getOpManagement().getPushOperationState(pushPresetPreview.getId());
                    pushPresetPreview.updatePushStatus(runningJob);
                })
                .collect(Collectors.toCollection(LinkedHashSet::new));

        log.debug("[list] '{}'", presetPreviews);
        // A PageImpl built from a plain list reports one page whose size and total both equal the
        // element count.
        return new PageImpl<>(new ArrayList<>(presetPreviews));
    }

    @Override
    public Page<CustomPushPresetProjection> customList(@NonNull final PushPresetPreviewListCommand command) {
        log.debug("[customList] custom list push preset preview command = '{}'", command);

        List<Long> runningJobIds = null;
        boolean searchInRunningJobs = false;

        // With null or empty search text, persistence receives null ids and a false flag.
        if (StringUtils.isNotEmpty(command.getSearchText())) {
            final String searchText = command.getSearchText().toLowerCase();
            // if the search text matches both RUNNING and finished, no filtering by running job IDs is needed
            if (PushOperationState.RUNNING.name().toLowerCase().contains(searchText) && "finished".contains(searchText)) {
                runningJobIds = null;
            } else if (PushOperationState.RUNNING.name().toLowerCase().contains(searchText)) {
                // Text found only in "running": the current running operation ids are fetched and
                // the flag is set to search within them.
                runningJobIds = coreApi.getOpManagement().getRunningPushOperationIds();
                searchInRunningJobs = true;
            } else if ("finished".contains(searchText)) {
                // Text found only in "finished": the same ids are fetched but the flag stays
                // false, which is the only input that tells this case apart from the running one.
                runningJobIds = coreApi.getOpManagement().getRunningPushOperationIds();
            }
        }

        final Set<CustomPushPresetProjection> presetPreviews = pushPersistence.getCustomPresetPreviews(command, runningJobIds, searchInRunningJobs)
                .stream()
                .peek(pushPresetPreview -> {
                    final var runningJob = coreApi.getOpManagement().getPushOperationState(pushPresetPreview.getId());
                    pushPresetPreview.updatePushStatus(runningJob);
                    pushPresetPreview.updateCommandCount();
                })
                .collect(Collectors.toCollection(LinkedHashSet::new));

        log.debug("[customList] '{}'", presetPreviews);
        return new PageImpl<>(new ArrayList<>(presetPreviews));
    }

}
