/*
 * Renders one line-number cell of a diff table as a td wrapping a div, shifted left by its column
 * position. The number is optional, and when it is absent a non-breaking space is written so the
 * cell still has content.
 */
package net.dravevan.business.diff.vaadin;

import static net.dravevan.business.diff.vaadin.AbstractVaadinTableUtils.HTML_DIV_CLOSE_TAG;
import static net.dravevan.business.diff.vaadin.AbstractVaadinTableUtils.HTML_TD_CLOSE_TAG;
import static net.dravevan.business.diff.vaadin.AbstractVaadinTableUtils.numColDivOpen;
import static net.dravevan.business.diff.vaadin.AbstractVaadinTableUtils.numColTdOpen;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
class NumberCol implements Column {

    private int colIndex;

    @Getter
    private final Integer number; //nullable

    @Override
    public void render(StringBuilder sb, RenderContext context) {
        // Example: colIndex 2 with a column width of 40 gives a left margin of 80, placing each
        // number column after the ones before it.
        final float marginLeft = colIndex * context.getColumnWidth();

        numColTdOpen(sb, context.getColumnWidth(), marginLeft);

        numColDivOpen(sb);

        if (Objects.nonNull(number)) {
            sb.append(number);
        } else {
            sb.append("&nbsp;");
        }

        sb.append(HTML_DIV_CLOSE_TAG);

        sb.append(HTML_TD_CLOSE_TAG);
    }
}
