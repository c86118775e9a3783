/*
 * Holds the parameters of one search: the term, the regex and inverted matching flags, and the
 * context row count.
 */
package net.dravevan.business.diff.vaadin;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class SearchContext {

    @NonNull
    private final String term;
    private final boolean searchByRegex;
    private final boolean isInvertSearch;
    private int contextSize;

    /**
     * A negative context size, such as -1, selects rendering of all rows.
     */
    public boolean renderAllRows() {
        return contextSize < 0;
    }
}
