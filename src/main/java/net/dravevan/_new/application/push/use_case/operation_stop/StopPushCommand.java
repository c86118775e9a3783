/*
 * Immutable command, built through its builder, that carries only the push preset id; toString
 * prints that id.
 */
package net.dravevan._new.application.push.use_case.operation_stop;

import javax.annotation.Nonnull;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class StopPushCommand {
    @Nonnull
    Long pushPresetId;

    @Override
    public String toString() {
        return "StopPushCommand{pushPresetId=" + pushPresetId + '}';
    }
}
