/*
 * Contract for applying an update command to a sync preset; invalid input, a running operation or
 * a missing preset surface as checked exceptions.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_update;

import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan.service.NotFoundException;
import net.dravevan.service.priv.impl.exception.OperationRunningException;

public interface SyncPresetUpdateUseCase {

    void updatePreset(@NonNull SyncPresetUpdateCommand command)
            throws ValidationException, OperationRunningException, NotFoundException;

}
