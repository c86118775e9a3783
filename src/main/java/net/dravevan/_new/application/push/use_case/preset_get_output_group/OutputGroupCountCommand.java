/*
 * Immutable request holding a preset id, an account id and optional search text, created through a
 * Lombok builder.
 */
package net.dravevan._new.application.push.use_case.preset_get_output_group;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class OutputGroupCountCommand {

    /**
     * Lombok's null check makes build() throw NullPointerException if either id is left unset.
     */
    @NonNull
    Long pushPresetId;

    @NonNull
    Long accountId;

    @Nullable
    String searchText;

    @Override
    public String toString() {
        return "OutputGroupCountCommand{" +
                "pushPresetId=" + pushPresetId +
                ", accountId=" + accountId +
                ", searchText='" + searchText + '\'' +
                '}';
    }

}
