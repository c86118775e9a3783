/*
 * Holds the tag names and optional starting timestamp used to begin a config search.
 */
package net.dravevan.dto;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Builder
@Getter
@ToString
public class ConfigSearchInitDataDto {

    /**
     * Building throws if the tag set is null; the timestamp may stay null.
     */
    @NonNull
    private final Set<String> tagNames;
    private final Long initialTimestamp;

}
