/*
 * Declares preset deletion, which takes a delete command and may throw OperationRunningException
 * instead of deleting.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_delete;

import lombok.NonNull;

import net.dravevan.service.priv.impl.exception.OperationRunningException;

public interface SyncPresetDeleteUseCase {

    void deletePreset(@NonNull final SyncPresetDeleteCommand command) throws OperationRunningException;
}
