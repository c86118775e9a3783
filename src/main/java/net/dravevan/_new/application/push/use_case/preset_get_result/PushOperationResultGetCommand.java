/*
 * Immutable command carrying the non-null identity whose push preset result is requested; @Value
 * makes the field private and final, and @Builder supplies construction.
 */
package net.dravevan._new.application.push.use_case.preset_get_result;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

@SuppressWarnings("DefaultAnnotationParam")
@Value
@Builder(builderClassName = "PushOperationResultGetCommandBuilder")
public class PushOperationResultGetCommand {

    @NonNull
    Identity identity;

    @Override
    public String toString() {
        return "GetPushPresetResultCommand{identity=" + identity + '}';
    }
}
