/*
 * Immutable command naming a push preset, the target ids to add to it, and their target type;
 * Lombok builds it, rejects null fields, and collects ids one at a time into a set, so duplicates
 * collapse.
 */
package net.dravevan._new.application.push.use_case.preset_push_target_add_device_or_tag;

import java.util.Arrays;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;
import lombok.Value;

import net.dravevan._new.application.push.use_case.PushTargetType;

/**
 * Add push preset target command.
 */
@Value
@Builder
public class AddPushTargetCommand {

    // todo validation
    @NonNull
    Long pushPresetId;

    // todo validation
    @Singular
    @NonNull
    Set<Long> targetIds;

    // todo validation
    @NonNull
    PushTargetType targetType;

    @Override
    public String toString() {
        // Targets print as a bracketed list in the set's iteration order, for example [3, 7].
        return "AddPushTargetCommand{pushPresetId=" + pushPresetId + ", targetIds="
                + Arrays.toString(targetIds.toArray()) + ", targetType=" + targetType + '}';
    }
}
