/*
 * Request that carries the id of the sync preset whose preview is fetched; its Lombok builder
 * rejects a null id with NullPointerException.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_preview_get;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
@Builder
public final class SyncPresetPreviewGetCommand {

    @NonNull
    private final Long syncPresetId;

    @Override
    public String toString() {
        return "GetSyncPresetPreviewCommand{" +
                "syncPresetId=" + syncPresetId +
                '}';
    }
}
