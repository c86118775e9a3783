/*
 * Immutable, builder-built request naming one sync preset to fetch by id; building it without an
 * id throws NullPointerException.
 */
package software.pritanor.dravevan.nms.spi.use_case.sync_preset_get;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Get command object for sync preset.
 */
@Value
@Builder
public class SyncPresetGetCommand {
    @NonNull Long syncPresetId;

    @Override
    public String toString() {
        return "GetSyncPresetCommand{syncPresetId=" + syncPresetId + '}';
    }
}
