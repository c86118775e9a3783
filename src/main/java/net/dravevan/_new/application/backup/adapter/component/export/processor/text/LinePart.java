package net.dravevan._new.application.backup.adapter.component.export.processor.text;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * A piece of one line of a searched text, and whether it matches the search term.
 */
@Value
@Builder
public class LinePart {

    @NonNull
    String text;
    boolean match;

    @Override
    public String toString() {
        return "LinePart{text='" + text + '\'' + ", match=" + match + '}';
    }
}
