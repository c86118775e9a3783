/*
 * Declares the contract for deleting a push preset, which reports a running preset or a missing
 * one through its checked exceptions.
 */
package net.dravevan._new.application.push.use_case.preset_delete;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;

public interface RemovePushPresetUseCase {
    void removePreset(@NonNull RemovePushPresetCommand command) throws OperationRunningException, NotFoundException;
}
