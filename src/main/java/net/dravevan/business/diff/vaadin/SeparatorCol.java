/*
 * Renders the placeholder cell that stands in for a run of rows left out of a table, stating how
 * many were hidden and, when there are any, how many empty lines were ignored. It reuses the
 * text-column td and div markup with the HIDDEN column type, adding the prefix line only when the
 * render context asks for it.
 */
package net.dravevan.business.diff.vaadin;

import static net.dravevan.business.diff.vaadin.AbstractVaadinTableUtils.HTML_DIV_CLOSE_TAG;
import static net.dravevan.business.diff.vaadin.AbstractVaadinTableUtils.HTML_TD_CLOSE_TAG;
import static net.dravevan.business.diff.vaadin.AbstractVaadinTableUtils.textColDivOpen;
import static net.dravevan.business.diff.vaadin.AbstractVaadinTableUtils.textColTdOpen;
import static net.dravevan.business.diff.vaadin.AbstractVaadinTableUtils.textColumnPrefixLine;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;

import net.dravevan.business.diff.ColumnType;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class SeparatorCol implements Column {

    private static final String SIMPLE_TEMPLATE = "...(%d lines hidden)";
    private static final String COMPLEX_TEMPLATE = "...(%d lines hidden, %d empty line(s) ignored)";

    private int hiddenRowCount;
    private int ignoredRowCount;


    @Override
    public void render(StringBuilder sb, RenderContext context) {
        textColTdOpen(sb);

        textColDivOpen(sb, ColumnType.HIDDEN);

        if (context.isPrefixed()) {
            textColumnPrefixLine(sb, ColumnType.HIDDEN);
        }

        // With 5 hidden and 0 ignored this yields "...(5 lines hidden)"; with 5 hidden and 2
        // ignored it yields "...(5 lines hidden, 2 empty line(s) ignored)".
        final String text = ignoredRowCount > 0
                ? String.format(COMPLEX_TEMPLATE, hiddenRowCount, ignoredRowCount)
                : String.format(SIMPLE_TEMPLATE, hiddenRowCount);

        sb.append(text);

        // Tags close in reverse order of opening, div first and then td.
        sb.append(HTML_DIV_CLOSE_TAG);

        sb.append(HTML_TD_CLOSE_TAG);
    }
}
