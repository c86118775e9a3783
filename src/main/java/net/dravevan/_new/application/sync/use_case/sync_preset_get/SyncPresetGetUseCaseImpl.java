/*
 * Looks up a sync preset by id through the persistence adapter, then sets the sync status that the
 * operation register holds for the same id, and returns the model. The lookup runs first, so when
 * the preset is absent the call ends with NotFoundException and the register is never queried.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_get;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;
import net.dravevan.service.NotFoundException;

@Slf4j
@Builder
public final class SyncPresetGetUseCaseImpl implements SyncPresetGetUseCase {

    @NonNull
    private final SyncPresetPersistence persistence;
    @NonNull
    private final SyncOperationRegister operationRegister;

    @Override
    public SyncPresetModel get(@NonNull SyncPresetGetCommand command) throws NotFoundException {
        log.debug("[get] get sync preset command = '{}'", command);

        SyncPresetModel presetModel = persistence.getPreset(command.getSyncPresetId())
                .orElseThrow(() -> new NotFoundException("Sync preset not found"));

        // Sets the status on the loaded model in place, so the object returned below is the one
        // just updated.
        presetModel.updateSyncStatus(operationRegister.getSyncStatus(command.getSyncPresetId()));

        log.debug("[get] '{}'", presetModel);

        return presetModel;
    }
}
