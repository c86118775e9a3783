/*
 * Loads one sync preset by the command's id and adds the current sync status from the operation
 * register before returning it. Persistence supplies the stored preset and the register supplies
 * the status for the same id, so the returned model carries both.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_get;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.exception.NotFoundException;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_get.SyncPresetGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_get.SyncPresetGetUseCase;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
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

        // The status is set on the loaded object itself, after the not-found check, so a missing
        // preset never queries the register.
        presetModel.updateSyncStatus(operationRegister.getSyncStatus(command.getSyncPresetId()));

        log.debug("[get] '{}'", presetModel);
        return presetModel;
    }
}
