/*
 * Immutable request naming a push preset, a set of target IDs and the target type, built through
 * Lombok's builder, which rejects nulls.
 */
package net.dravevan._new.application.push.use_case.preset_push_target_delete;

import java.util.Arrays;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;
import lombok.Value;

import net.dravevan._new.application.push.use_case.PushTargetType;

@Value
@Builder
public class RemovePushTargetCommand {

    @NonNull
    Long pushPresetId;
    @NonNull
    @Singular
    Set<Long> targetIds;
    @NonNull
    PushTargetType targetType;

    @Override
    public String toString() {
        return "RemovePushTargetCommand{pushPresetId=" + pushPresetId + ", targetIds="
                + Arrays.toString(targetIds.toArray()) + ", targetType=" + targetType + '}';
    }
}
