package software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete;

import lombok.NonNull;

import net.dravevan.common.exception.OperationRunningException;

/**
 * A refused delete surfaces only as OperationRunningException, since nothing is returned.
 */
public interface SyncPresetDeleteUseCase {

    /**
     * Delete SyncPreset.
     *
     * @param command {@link SyncPresetDeleteCommand}
     *
     * @throws OperationRunningException If a conflicting operation is running
     */
    void deletePreset(@NonNull SyncPresetDeleteCommand command) throws OperationRunningException;
}
