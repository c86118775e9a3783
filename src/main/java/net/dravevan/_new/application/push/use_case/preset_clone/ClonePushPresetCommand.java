/*
 * Immutable command, built through its builder, naming the push preset to copy and, optionally,
 * the output group for the copy.
 */
package net.dravevan._new.application.push.use_case.preset_clone;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class ClonePushPresetCommand {
    @NonNull
    Long pushPresetId;
    /**
     * Not marked non-null, so it may stay unset; the clone use case then calls the overload that
     * takes no group.
     */
    Long outputGroupId;

    @Override
    public String toString() {
        return "ClonePushPresetCommand{pushPresetId=" + pushPresetId + ", outputGroupId=" + outputGroupId + '}';
    }
}
