/*
 * Immutable Lombok value carrying the ID of the preset to delete; the builder rejects a null ID.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_delete;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class SyncPresetDeleteCommand {

    @NonNull
    Long syncPresetId;

    @Override
    public String toString() {
        return "DeleteSyncPresetCommand{" +
                "syncPresetId=" + syncPresetId +
                '}';
    }
}
