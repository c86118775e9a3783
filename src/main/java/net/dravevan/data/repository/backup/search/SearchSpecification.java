package net.dravevan.data.repository.backup.search;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * Specification of the search criteria and search configuration for a given backup content search operation
 */
@Getter
@Builder
public final class SearchSpecification {

    /**
     * Term to search by, mandatory
     */
    @NonNull
    private final String searchTerm;

    /**
     * True if regex is being used
     */
    private final boolean isRegexSearch;

    /**
     * Defines if the search is inverted (equivalent to grep -v), default equal to {@code false}
     * <p>
     * If {@code true} lines NOT matching searchTerm are taken into account
     */
    private final boolean isInvertSearch;

    /**
     * Number of context lines to be added before and after the backup content match line (same as grep -C), default
     * equal to {@code 2}.
     */
    @Builder.Default
    private final int contextLinesSize = 2;

    @Override
    public String toString() {
        return "SearchSpecification{searchTerm='" + searchTerm + '\''
                + ", isRegexSearch=" + isRegexSearch
                + ", isInvertSearch=" + isInvertSearch
                + ", contextLinesSize=" + contextLinesSize + '}';
    }
}
