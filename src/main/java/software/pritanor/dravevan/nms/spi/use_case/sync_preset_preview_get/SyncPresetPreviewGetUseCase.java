package software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.data.repository.job.sync.preset.SyncPresetPreview;

/**
 * Callers must handle NotFoundException for an unknown ID. The command itself is never null here,
 * because build() rejects a missing ID.
 */
public interface SyncPresetPreviewGetUseCase {

    /**
     * Returns an instance of a {@link SyncPresetPreview} for the {@link SyncPreset} with the ID
     * defined in the {@code command}
     *
     * @param command - command containing the information about the {@link SyncPreset}'s ID to get the preview for
     * @return {@link SyncPresetPreview} for the {@link SyncPreset} with the ID defined in the {@code command}
     * @throws NotFoundException in case the {@link SyncPreset} is not found with the given ID
     */
    SyncPresetPreview get(@NonNull SyncPresetPreviewGetCommand command) throws NotFoundException;
}
