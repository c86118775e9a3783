/*
 * Fetches the preview form of one sync preset and merges in its current sync status. It follows
 * the same steps as the detailed lookup (load, check, then set the status) but calls
 * getPresetPreview. An absent preview becomes NotFoundException; otherwise the register's status
 * for the same id is written onto the preview before it is returned.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_preview_get;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.data.repository.job.sync.preset.SyncPresetPreview;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get.SyncPresetPreviewGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get.SyncPresetPreviewGetUseCase;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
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

        // The command's id, not the preview's own id, serves both the load and the status query,
        // so the two always match.
        presetPreview.updateSyncStatus(operationRegister.getSyncStatus(command.getSyncPresetId()));

        log.debug("[get] '{}'", presetPreview);
        return presetPreview;
    }
}
