/*
 * Immutable request pairing a push preset ID with an output group ID; Lombok's builder and
 * constructor reject null for either.
 */
package net.dravevan._new.application.push.use_case.preset_push_target_add_output_group;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class SetOutputGroupDevicesAsPushTargetCommand {

    @NonNull
    Long pushPresetId;
    @NonNull
    Long outputGroupId;

    @Override
    public String toString() {
        return "SetOutputGroupDevicesAsPushTargetCommand{pushPresetId=" + pushPresetId + ", outputGroupId="
                + outputGroupId + '}';
    }
}
