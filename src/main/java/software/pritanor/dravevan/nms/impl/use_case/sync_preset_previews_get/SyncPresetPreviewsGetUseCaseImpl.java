/*
 * Lists every stored sync preset preview and attaches each one's current sync status from the
 * operation register. The persistence result is streamed once, and each element is updated in
 * place. The updated previews are gathered into an insertion-ordered set that is returned to the
 * caller. The command is used only in the debug log.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_previews_get;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.job.sync.preset.SyncPresetPreview;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_previews_get.SyncPresetPreviewsGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_previews_get.SyncPresetPreviewsGetUseCase;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class SyncPresetPreviewsGetUseCaseImpl implements SyncPresetPreviewsGetUseCase {

    @NonNull
    private final SyncPresetPersistence persistence;
    @NonNull
    private final SyncOperationRegister operationRegister;

    @Override
    public Set<SyncPresetPreview> get(@NonNull SyncPresetPreviewsGetCommand command) {
        log.debug("[get] get sync preset previews command = '{}'", command);

        // Each preview is looked up in the register by its own id. LinkedHashSet keeps the
        // persistence order, and previews that are equal under their equals method collapse to the
        // first one.
        Set<SyncPresetPreview> syncPresetPreviews = persistence.getPresetPreviews().stream()
                .peek(syncPresetPreview ->
                        syncPresetPreview.updateSyncStatus(operationRegister.getSyncStatus(syncPresetPreview.getId())))
                .collect(Collectors.toCollection(LinkedHashSet::new));

        log.debug("[get] '{}'", syncPresetPreviews);
        return syncPresetPreviews;
    }
}
