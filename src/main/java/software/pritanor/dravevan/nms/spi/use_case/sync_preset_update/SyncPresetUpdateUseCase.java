package software.pritanor.dravevan.nms.spi.use_case.sync_preset_update;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;
import net.dravevan.common.exception.ValidationException;

/**
 * An update can fail three separate ways (invalid fields, a blocking operation in progress,
 * unknown ID), and callers must handle each one.
 */
public interface SyncPresetUpdateUseCase {

    /**
     * Update the {@link SyncPreset} defined by the {@code command}
     *
     * @param command - object containing the {@link SyncPreset} to update
     * @throws ValidationException       in case any of the client fields are not valid
     * @throws OperationRunningException in case it is prohibited to update the {@link SyncPreset} at this time
     * @throws NotFoundException         in case the preset with the given id was not found
     */
    void updatePreset(@NonNull SyncPresetUpdateCommand command) throws ValidationException, OperationRunningException, NotFoundException;
}
