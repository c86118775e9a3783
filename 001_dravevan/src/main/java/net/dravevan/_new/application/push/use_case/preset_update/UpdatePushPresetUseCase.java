package net.dravevan._new.application.push.use_case.preset_update;

import lombok.NonNull;

import net.dravevan.service.NotFoundException;
import net.dravevan.service.priv.impl.exception.OperationRunningException;

public interface UpdatePushPresetUseCase {

    /**
     * Throws OperationRunningException if this preset's push is running; nothing is updated then.
     */
    void updatePushPreset(@NonNull final UpdatePushPresetCommand command) throws NotFoundException, OperationRunningException;
}
