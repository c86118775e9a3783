/*
 * Immutable request to run a push from one push preset id; Lombok builds it and compares instances
 * by that id.
 */
package net.dravevan._new.application.push.use_case.operation_start;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@EqualsAndHashCode
@Getter
@Builder
public final class RunPushCommand {

    @NonNull
    private final Long pushPresetId;

    @Override
    public String toString() {
        return "RunPushCommand{pushPresetId=" + pushPresetId + '}';
    }

}
