/*
 * Immutable input for counting the devices of one output group within one account, with an
 * optional search text; the builder's build throws NullPointerException if either id is null.
 */
package net.dravevan._new.application.push.use_case.preset_get_output_group_device;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class OutputGroupDeviceCountCommand {

    @NonNull
    Long outputGroupId;
    @NonNull
    Long accountId;
    @Nullable
    String searchText;

    @Override
    public String toString() {
        return "OutputGroupDeviceCountCommand{" +
            "outputGroupId=" + outputGroupId +
            ", accountId=" + accountId +
            ", searchText='" + searchText + '\'' +
            '}';
    }
}
