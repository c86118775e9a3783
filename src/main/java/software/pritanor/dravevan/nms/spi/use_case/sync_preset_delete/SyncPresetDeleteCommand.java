/*
 * Immutable, builder-built request naming one sync preset to delete by id; building it without an
 * id throws NullPointerException.
 */
package software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Delete command object for sync preset.
 */
@Value
@Builder
public class SyncPresetDeleteCommand {
    @NonNull Long syncPresetId;

    @Override
    public String toString() {
        return "DeleteSyncPresetCommand{syncPresetId=" + syncPresetId + '}';
    }
}
