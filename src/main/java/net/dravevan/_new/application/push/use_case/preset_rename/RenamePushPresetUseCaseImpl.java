package net.dravevan._new.application.push.use_case.preset_rename;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.domain.PushPresetModel;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

/**
 * Renames and updates a push preset in persistence
 */
@Slf4j
@Builder
public final class RenamePushPresetUseCaseImpl implements RenamePushPresetUseCase {

    @NonNull
    private final PushPersistence pushPersistence;

    @NonNull
    private final CoreApi coreApi;

    /**
     * Renames a push preset
     *
     * @param command {@link RenamePushPresetCommand}
     * @throws OperationRunningException when a push preset has a active push operation
     * @throws NotFoundException         will be thrown when a push preset is not found
     */
    @Override
    public void renamePushPreset(@NonNull RenamePushPresetCommand command) throws OperationRunningException, NotFoundException {
        log.debug("[renamePushPreset] rename push preset command = '{}'", command);
        // Unboxing cannot fail because the command requires a non-null id.
        long presetId = command.getPushPresetId();
        // The running check comes before the lookup, so a running preset is refused even before
        // its existence is checked.
        if (coreApi.getOpManagement().getPushOperationState(presetId).equals(PushOperationState.RUNNING)) {
            throw new OperationRunningException("Cannot rename push preset while it is running.");
        }
        PushPresetModel presetModel = pushPersistence.getPreset(presetId).orElseThrow(() ->
                new NotFoundException("Push preset not found"));
        presetModel.changeName(command.getNewName());
        // The description is overwritten even when the command carries null.
        presetModel.changeDescription(command.getNewDescription());
        // Name and description reach persistence together in this one update.
        pushPersistence.update(presetModel);
        log.info("Push preset with ID '{}' has been renamed", presetModel.getIdentity().getId());
    }
}
