/*
 * Value type for one output line: its 1-based number, or -1 for a hidden-lines marker, whether it
 * holds a match, and its parts in order, which must not be null.
 */
package net.dravevan._new.application.backup.adapter.component.export.processor.text;

import java.util.Arrays;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@Builder
public class Line {

    int number;
    boolean match;

    @NonNull
    List<LinePart> lineParts;

    @Override
    public String toString() {
        return "Line{number=" + number + ", match=" + match + ", parts=" + Arrays.toString(lineParts.toArray()) + '}';
    }
}
