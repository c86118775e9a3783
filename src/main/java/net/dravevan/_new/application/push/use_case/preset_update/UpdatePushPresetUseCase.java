/*
 * Contract for updating a stored push preset from a command; the implementation refuses with
 * OperationRunningException while that preset's push is running.
 */
package net.dravevan._new.application.push.use_case.preset_update;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;

public interface UpdatePushPresetUseCase {

    void updatePushPreset(@NonNull final UpdatePushPresetCommand command) throws NotFoundException, OperationRunningException;
}
