package software.pritanor.dravevan.nms.spi.use_case.sync_preset_previews_get;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.repository.job.sync.preset.SyncPresetPreview;

/**
 * This declares no checked exception, unlike the single-preview lookup.
 */
public interface SyncPresetPreviewsGetUseCase {

    /**
     * Retrieve and return a set of all {@link SyncPresetPreview} available.
     *
     * @param command command object for this use case
     * @return a set of {@link SyncPresetPreview} available to the caller
     */
    Set<SyncPresetPreview> get(@NonNull SyncPresetPreviewsGetCommand command);
}
