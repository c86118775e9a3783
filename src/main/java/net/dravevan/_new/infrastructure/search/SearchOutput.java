/*
 * Search result holding the lines to display, which may include lines-hidden markers, and
 * totalLines, which is the line count of the searched text rather than the list size.
 */
package net.dravevan._new.infrastructure.search;

import java.util.Arrays;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Builder
@Getter
public final class SearchOutput {

    @NonNull
    private final List<Line> lines;

    @NonNull
    private final Integer totalLines;

    @Override
    public String toString() {
        return "SearchOutput{" +
                ", lines=" + Arrays.toString(lines.toArray()) +
                ", totalLines=" + totalLines +
                '}';
    }
}
