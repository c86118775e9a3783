/*
 * Search result: the emitted lines in display order, and totalLines, which counts every line of
 * the searched text rather than only the lines shown. Neither may be null.
 */
package net.dravevan._new.application.backup.adapter.component.export.processor.text;

import java.util.Arrays;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
public final class SearchOutput {

    @NonNull
    private final List<Line> lines;

    @NonNull
    private final Integer totalLines;

    @Override
    public String toString() {
        return "SearchOutput{, lines=" + Arrays.toString(lines.toArray()) + ", totalLines=" + totalLines + '}';
    }
}
