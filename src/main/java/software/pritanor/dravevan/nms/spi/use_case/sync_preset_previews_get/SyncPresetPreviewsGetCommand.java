/*
 * Command with no fields that is passed to SyncPresetPreviewsGetUseCase; Lombok equality makes any
 * two instances equal.
 */
package software.pritanor.dravevan.nms.spi.use_case.sync_preset_previews_get;

import lombok.Builder;
import lombok.EqualsAndHashCode;

/**
 * Command object for {@link SyncPresetPreviewsGetUseCase}
 *
 * @see SyncPresetPreviewsGetUseCase
 */
@EqualsAndHashCode
@Builder
public final class SyncPresetPreviewsGetCommand {

    @Override
    public String toString() {
        // The text is constant because the command holds no state to print.
        return "GetSyncPresetPreviewsCommand{}";
    }
}
