/*
 * Request that carries the id of the sync preset to fetch and is created through its Lombok
 * builder.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_get;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
@Builder
public final class SyncPresetGetCommand {

    /**
     * Lombok makes build() throw NullPointerException when no id is set.
     */
    @NonNull
    private final Long syncPresetId;

    @Override
    public String toString() {
        return "GetSyncPresetCommand{" +
                "syncPresetId=" + syncPresetId +
                '}';
    }
}
