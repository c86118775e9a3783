package software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * Command object for {@link SyncPresetPreviewGetUseCase}
 *
 * @see SyncPresetPreviewGetUseCase
 */
@Getter
@EqualsAndHashCode
@Builder
public final class SyncPresetPreviewGetCommand {

    /**
     * ID of the {@link SyncPreset} to get the preview for
     */
    @NonNull
    private final Long syncPresetId;

    @Override
    public String toString() {
        return "GetSyncPresetPreviewCommand{" +
                "syncPresetId=" + syncPresetId +
                '}';
    }
}
