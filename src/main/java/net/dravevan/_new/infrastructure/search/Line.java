/*
 * Immutable search result line holding a 1-based number, a flag set when any part matched, and its
 * ordered, non-null parts; the lines-hidden marker line uses number -1.
 */
package net.dravevan._new.infrastructure.search;

import java.util.Arrays;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Builder
@Getter
@EqualsAndHashCode
public class Line {

    private final int number;
    private final boolean match;
    @NonNull
    private final List<LinePart> lineParts;

    @Override
    public String toString() {
        return "Line{" +
                "number=" + number +
                ", match=" + match +
                ", parts=" + Arrays.toString(lineParts.toArray()) +
                '}';
    }
}
