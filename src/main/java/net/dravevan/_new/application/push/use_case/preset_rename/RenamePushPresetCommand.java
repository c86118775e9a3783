/*
 * Immutable, builder-made command holding a preset id, a new name, an optional description and the
 * requesting principal; Lombok rejects null for the non-null fields.
 */
package net.dravevan._new.application.push.use_case.preset_rename;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.Principal;

@Value
@Builder
public class RenamePushPresetCommand {

    @NonNull
    Long pushPresetId;

    @NonNull
    String newName;

    /**
     * The only field without a non-null check, so a builder may leave it null.
     */
    String newDescription;

    @NonNull
    Principal principal;

    @Override
    public String toString() {
        // Builds the text shown in the debug log, which leaves out pushPresetId.
        return "RenamePushPresetCommand{" +
                "newName='" + newName + '\'' +
                ", newDescription='" + newDescription + '\'' +
                ", principal=" + principal +
                '}';
    }
}
