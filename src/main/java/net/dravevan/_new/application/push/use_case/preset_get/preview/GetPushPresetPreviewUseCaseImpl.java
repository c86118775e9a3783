/*
 * Loads one push preset preview for the command's principal and adds live push status from the
 * core operation manager. Each method looks the projection up and throws NotFoundException when it
 * is absent. It then fetches the operation state keyed by the preset id, writes that state onto
 * the projection and returns the same changed instance. The custom variant also recomputes its
 * command count.
 */
package net.dravevan._new.application.push.use_case.preset_get.preview;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetPreviewProjection;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Slf4j
public final class GetPushPresetPreviewUseCaseImpl implements GetPushPresetPreviewUseCase {

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final CoreApi coreApi;

    @Override
    public PushPresetPreviewProjection get(@NonNull final GetPushPresetPreviewCommand command) throws NotFoundException {
        log.debug("[get] get push preset preview command = '{}'", command);

        // An empty result from persistence becomes NotFoundException, so the status step below
        // never runs on a missing preset.
        PushPresetPreviewProjection presetPreview = pushPersistence
                .getPresetPreview(command.getPushPresetId(), command.getPrincipal())
                .orElseThrow(() -> new NotFoundException("Push preset not found"));

        // Status is read only after the lookup because it needs the stored preset id; the
        // projection is changed in place, not copied, and that same object is returned.
        final var runningJob = coreApi.getOpManagement().getPushOperationState(presetPreview.getId());
        presetPreview.updatePushStatus(runningJob);

        log.debug("[get] '{}'", presetPreview);
        return presetPreview;
    }

    @Override
    public CustomPushPresetProjection getCustom(@NonNull final GetPushPresetPreviewCommand command) throws NotFoundException {
        log.debug("[getCustom] get push preset preview command = '{}'", command);

        // Same lookup as get, but through the custom projection query; its second argument is left
        // null on this path.
        CustomPushPresetProjection presetPreview = pushPersistence
                .getCustomPresetPreview(command.getPushPresetId(), null, command.getPrincipal())
                .orElseThrow(() -> new NotFoundException("Push preset not found"));

        final var runningJob = coreApi.getOpManagement().getPushOperationState(presetPreview.getId());
        presetPreview.updatePushStatus(runningJob);
        presetPreview.updateCommandCount();

        log.debug("[getCustom] '{}'", presetPreview);
        return presetPreview;
    }

}
