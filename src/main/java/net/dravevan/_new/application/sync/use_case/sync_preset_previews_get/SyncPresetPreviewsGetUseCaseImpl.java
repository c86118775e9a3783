/*
 * Reads preset previews from persistence and, before returning them, gives each one the sync
 * status that the operation register reports for its id. The result is a LinkedHashSet, so
 * iteration follows the order persistence returned, and elements equal to an earlier one are
 * dropped.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_previews_get;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.persistence.impl.SyncPresetPreview;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;

@Slf4j
@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public final class SyncPresetPreviewsGetUseCaseImpl implements SyncPresetPreviewsGetUseCase {

    @NonNull
    private final SyncPresetPersistence persistence;

    @NonNull
    private final SyncOperationRegister operationRegister;

    @Override
    public Set<SyncPresetPreview> get(@NonNull final SyncPresetPreviewsGetCommand command) {
        log.debug("[get] get sync preset previews command = '{}'", command);

        // peek runs because collect is the terminal step, so the register is queried once for each
        // preview in the stream. updateSyncStatus is called on the objects persistence handed
        // back.
        final Set<SyncPresetPreview> syncPresetPreviews = this.persistence.getPresetPreviews()
                .stream()
                .peek(syncPresetPreview -> syncPresetPreview.updateSyncStatus(this.operationRegister.getSyncStatus(syncPresetPreview.getId())))
                .collect(Collectors.toCollection(LinkedHashSet::new));

        log.debug("[get] '{}'", syncPresetPreviews);

        return syncPresetPreviews;
    }

}
