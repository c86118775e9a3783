/*
 * Field-less command for the preset-previews query; its toString prints a fixed label.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_previews_get;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class SyncPresetPreviewsGetCommand {

    @Override
    public String toString() {
        return "GetSyncPresetPreviewsCommand{}";
    }

}
