/*
 * Stops a running push by its preset id. It loads the preset through persistence and throws
 * NotFoundException when the preset is absent. Otherwise it asks the core's operation management
 * to cancel the push operation keyed by the preset's identity id.
 */
package net.dravevan._new.application.push.use_case.operation_stop;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.domain.PushPresetModel;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.exception.NotFoundException;

@Slf4j
@Builder
public final class StopPushUseCaseImpl implements StopPushUseCase {

    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final PushPersistence pushPersistence;

    @Override
    public void stopPush(@NonNull StopPushCommand command) throws NotFoundException {
        log.debug("[stopPush] stopping push run with command = '{}'", command);
        PushPresetModel presetModel = pushPersistence.getPreset(command.getPushPresetId())
                .orElseThrow(() -> new NotFoundException("Push preset not found"));

        // The cancel call uses the id held by the stored model and returns nothing, so the caller
        // gets no sign of whether an operation was running.
        coreApi.getOpManagement().cancelPushOperation(presetModel.getIdentity().getId());
    }
}
