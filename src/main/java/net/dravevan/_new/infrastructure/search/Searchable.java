package net.dravevan._new.infrastructure.search;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * Entity containing information about the text being searched for.
 */
@Builder
@Getter
public final class Searchable {

    /**
     * Configuration text.
     */
    @NonNull
    private final String text;

    /**
     * Search term to use for search.
     */
    @NonNull
    private final String searchTerm;

    /**
     * Optional and defaults to false parameter representing the use of regex in the search.
     */
    private final boolean regexSearch;

    /**
     * Optional and defaults to false parameter representing the use of a negation in the search.
     */
    private final boolean invertSearch;

    /**
     * Optional and defaults to 2 parameter representing the number of lines to search above or below when a match is found.
     */
    @Builder.Default
    private final int contextSize = 2;

    /**
     * text and searchTerm are required by the builder. contextSize defaults to 2 and is ignored by
     * inverted search. toString includes the whole text, so the debug log in search prints the
     * entire configuration.
     */
    @Override
    public String toString() {
        return "Searchable{" +
                "text='" + text + '\'' +
                ", searchTerm='" + searchTerm + '\'' +
                ", regexSearch=" + regexSearch +
                ", invertSearch=" + invertSearch +
                ", contextSize=" + contextSize +
                '}';
    }
}
