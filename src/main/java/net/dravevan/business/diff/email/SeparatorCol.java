/*
 * Renders the text cell that stands in for a run of hidden lines, using the HIDDEN background and
 * a count message.
 */
package net.dravevan.business.diff.email;

import static net.dravevan.business.diff.email.EmailTableUtils.closeTextColumnTag;
import static net.dravevan.business.diff.email.EmailTableUtils.openTextColumnTag;
import static net.dravevan.business.diff.email.EmailTableUtils.textColumnPrefixLine;

import lombok.Builder;
import net.dravevan.business.diff.ColumnType;

@Builder
public class SeparatorCol implements Column {

    private static final String SIMPLE_TEMPLATE = "...(%d lines hidden)";
    private static final String COMPLEX_TEMPLATE = "...(%d lines hidden, %d empty line(s) ignored)";

    private int hiddenRowCount;
    private int ignoredRowCount;


    @Override
    public void render(RenderContext context) {

        final StringBuilder sb = context.getTextColumnsBuilder();

        // The blank HIDDEN prefix cell keeps this row aligned with prefixed text rows.
        if (context.isPrefixed()) {
            textColumnPrefixLine(sb, ColumnType.HIDDEN);
        }

        openTextColumnTag(sb, ColumnType.HIDDEN);
        // For example, hiddenRowCount 12 with ignoredRowCount 3 gives "...(12 lines hidden, 3
        // empty line(s) ignored)", while ignoredRowCount 0 gives "...(12 lines hidden)".
        final String text = ignoredRowCount > 0
                ? String.format(COMPLEX_TEMPLATE, hiddenRowCount, ignoredRowCount)
                : String.format(SIMPLE_TEMPLATE, hiddenRowCount);

        sb.append(text);
        closeTextColumnTag(sb);
    }
}
