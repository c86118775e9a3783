/*
 * Immutable input for fetching one page of an output group's devices within one account, with an
 * optional search text and a Spring page request.
 */
package net.dravevan._new.application.push.use_case.preset_get_output_group_device;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.springframework.data.domain.Pageable;

@Value
@Builder
public class OutputGroupDeviceGetCommand {

    @NonNull
    Long outputGroupId;
    /**
     * The page request is required like the two ids: leaving any of them null makes the builder's
     * build throw NullPointerException.
     */
    @NonNull
    Pageable pageable;
    @NonNull
    Long accountId;
    @Nullable
    String searchText;

    @Override
    public String toString() {
        return "OutputGroupDeviceGetCommand{" +
            "outputGroupId=" + outputGroupId +
            ", pageable=" + pageable +
            ", accountId=" + accountId +
            ", searchText='" + searchText + '\'' +
            '}';
    }
}
