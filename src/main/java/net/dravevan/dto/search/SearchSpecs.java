/*
 * Search term options. The term must not be null, and the flags select regex matching and inverted
 * matching.
 */
package net.dravevan.dto.search;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@ToString
@Getter
@Builder
public class SearchSpecs {

    @NonNull
    private final String term;
    private final boolean isRegexSearch;
    private final boolean isInvertSearch;

}
