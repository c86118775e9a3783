/*
 * Carries the id of the preset to remove; Lombok's NonNull makes construction fail on a null id.
 */
package net.dravevan._new.application.push.use_case.preset_delete;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Builder
@Data
public final class RemovePushPresetCommand {

    @NonNull
    private final Long pushPresetId;

    @Override
    public String toString() {
        return "RemovePushPresetCommand{pushPresetId=" + pushPresetId + '}';
    }
}
