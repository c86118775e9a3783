/*
 * Loads one push preset for the id and principal in the command and fails with NotFoundException
 * when persistence returns an empty Optional. Both methods look up the preset's current push
 * operation state from core operation management at call time and write it into the loaded
 * projection before returning it. The custom variant also calls updateCommandCount on its
 * projection. The returned projection is the same object the persistence layer produced, now
 * changed by these updates.
 */
package net.dravevan._new.application.push.use_case.preset_get.detailed;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetDetailProjection;

@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class GetPushPresetUseCaseImpl implements GetPushPresetUseCase {

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final CoreApi coreApi;

    @Override
    public PushPresetDetailProjection get(@NonNull final GetPushPresetCommand command) throws NotFoundException {

        log.debug("[get] get push preset command = '{}'", command);

        PushPresetDetailProjection pushPreset = this.pushPersistence.getPresetDetailProjection(command.getPushPresetId(), command.getPrincipal())
                .orElseThrow(() -> new NotFoundException("Push preset not found"));

        // The lookup uses the id from the loaded projection rather than from the command, so it is
        // only reached once the preset has been found.
        pushPreset.updatePushStatus(coreApi.getOpManagement().getPushOperationState(pushPreset.getId()));

        log.debug("[get] '{}'", pushPreset);

        return pushPreset;
    }

    @Override
    public CustomPushPresetProjection getCustom(@NonNull final GetPushPresetCommand command) throws NotFoundException {

        log.debug("[get] get push preset command = '{}'", command);

        // The principal is passed along with the id, so whether the preset is found depends on
        // both values.
        CustomPushPresetProjection pushPreset = this.pushPersistence.getCustomPresetDetailProjection(command.getPushPresetId(), null, command.getPrincipal())
                .orElseThrow(() -> new NotFoundException("Push preset not found"));

        pushPreset.updatePushStatus(coreApi.getOpManagement().getPushOperationState(pushPreset.getId()));
        // This runs only on the custom projection, after the status update. The get method has no
        // matching call.
        pushPreset.updateCommandCount();

        log.debug("[get] '{}'", pushPreset);

        return pushPreset;
    }
}
