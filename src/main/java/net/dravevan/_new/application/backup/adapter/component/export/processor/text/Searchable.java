/*
 * Search input: the text and the term, both non-null; flags for regex and inverted search; and the
 * number of context lines kept around each match, which is 2 when the builder leaves it unset.
 */
package net.dravevan._new.application.backup.adapter.component.export.processor.text;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
public final class Searchable {

    @NonNull
    private final String text;

    @NonNull
    private final String searchTerm;

    private final boolean regexSearch;
    private final boolean invertSearch;

    @Builder.Default
    private final int contextLinesSize = 2;

    @Override
    public String toString() {
        return "Searchable{text='" + text + '\'' + ", searchTerm='" + searchTerm + '\'' + ", regexSearch=" + regexSearch
                + ", invertSearch=" + invertSearch + ", contextLinesSize=" + contextLinesSize + '}';
    }
}
