package net.dravevan._new.application.push.use_case.preset_rename;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;

/**
 * Renames and updates a push preset in persistence
 */
public interface RenamePushPresetUseCase {

    /**
     * Renames a push preset
     *
     * @param command {@link RenamePushPresetCommand}
     * @throws OperationRunningException when a push preset has a active push operation
     * @throws NotFoundException will be thrown when a push preset is not found
     */
    void renamePushPreset(@NonNull RenamePushPresetCommand command) throws OperationRunningException, NotFoundException;
}
