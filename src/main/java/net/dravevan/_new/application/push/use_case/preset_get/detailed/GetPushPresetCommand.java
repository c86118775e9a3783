/*
 * Immutable request naming which preset to read and on whose behalf, with both fields required
 * non-null by Lombok.
 */
package net.dravevan._new.application.push.use_case.preset_get.detailed;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.Principal;

@Value
@Builder
public class GetPushPresetCommand {

    @NonNull
    Long pushPresetId;
    @NonNull
    Principal principal;

    /**
     * Spells out the fields shown in the read use case's debug logs, with the principal shown
     * through its own toString.
     */
    @Override
    public String toString() {
        return "GetPushPresetCommand{pushPresetId=" + pushPresetId + ", principal=" + principal + '}';
    }
}
