/*
 * Loads the preview of a sync preset through the persistence adapter, sets its sync status from
 * the operation register using the same id, and returns it. Persistence is asked first, so an
 * unknown id throws NotFoundException before the register is touched. The flow is the same as in
 * SyncPresetGetUseCaseImpl, but this class returns a SyncPresetPreview.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_preview_get;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.persistence.impl.SyncPresetPreview;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;
import net.dravevan.service.NotFoundException;

@Slf4j
@Builder
public final class SyncPresetPreviewGetUseCaseImpl implements SyncPresetPreviewGetUseCase {

    @NonNull
    private final SyncPresetPersistence persistence;
    @NonNull
    private final SyncOperationRegister operationRegister;

    @Override
    public SyncPresetPreview get(@NonNull SyncPresetPreviewGetCommand command) throws NotFoundException {
        log.debug("[get] get sync preset preview command = '{}'", command);

        SyncPresetPreview presetPreview = persistence.getPresetPreview(command.getSyncPresetId())
                .orElseThrow(() -> new NotFoundException("Sync preset not found"));

        // Updates the preview object in place, and that same instance is what the method returns.
        presetPreview.updateSyncStatus(operationRegister.getSyncStatus(command.getSyncPresetId()));

        log.debug("[get] '{}'", presetPreview);
        return presetPreview;
    }
}
