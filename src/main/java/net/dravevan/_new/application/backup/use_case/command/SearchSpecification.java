/*
 * Describes what a search matches: a search term, regex and invert flags and a context size.
 * Lombok's builder rejects a null term and uses context size 2 when none is given.
 */
package net.dravevan._new.application.backup.use_case.command;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
public final class SearchSpecification {
    @NonNull
    private final String searchTerm;
    private final boolean isRegexSearch;
    private final boolean isInvertSearch;
    @Builder.Default
    private final int contextSize = 2;

    @Override
    public String toString() {
        return "SearchSpecification{searchTerm='" + searchTerm + '\'' + ", isRegexSearch=" + isRegexSearch
                + ", isInvertSearch=" + isInvertSearch + ", contextSize=" + contextSize + '}';
    }
}
