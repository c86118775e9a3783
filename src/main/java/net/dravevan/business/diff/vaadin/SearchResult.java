/*
 * Immutable outcome of a search: the context used, two line counts, and the rendered table HTML.
 */
package net.dravevan.business.diff.vaadin;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor
public class SearchResult {

    private final SearchContext searchContext;

    private final int backupsLinesCount;
    private final int searchResultLinesCount;
    private final String table;
}
