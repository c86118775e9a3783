/*
 * Immutable paged-query request pairing a preset and an account with a Spring Pageable and
 * optional search text, created through a Lombok builder.
 */
package net.dravevan._new.application.push.use_case.preset_get_output_group;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.springframework.data.domain.Pageable;

@Value
@Builder
public class OutputGroupGetCommand {

    @NonNull
    Long pushPresetId;

    /**
     * Like both ids, the page request is null-checked, so build() throws NullPointerException when
     * it is absent.
     */
    @NonNull
    Pageable pageable;

    @NonNull
    Long accountId;

    @Nullable
    String searchText;

    @Override
    public String toString() {
        return "OutputGroupGetCommand{" +
                "pushPresetId=" + pushPresetId +
                ", pageable=" + pageable +
                ", accountId=" + accountId +
                ", searchText='" + searchText + '\'' +
                '}';
    }

}
