/*
 * Renders one diff text cell into a shared StringBuilder by opening the cell, adding an optional
 * change-prefix line, writing the text, then closing the div and td tags.
 */
package net.dravevan.business.diff.vaadin;

import java.util.Objects;

import lombok.Builder;

import net.dravevan.business.diff.ColumnType;
import net.dravevan.business.diff.DiffContext;

@Builder
public class TextCol implements Column {
    private final String text;
    private final ColumnType colType;
    private final DiffContext diffContext;

    @Override
    public void render(StringBuilder sb, RenderContext context) {
        AbstractVaadinTableUtils.textColTdOpen(sb);
        AbstractVaadinTableUtils.textColDivOpen(sb, colType);

        // If prefixed with change line
        if (diffContext.isChangePrefixed()) {
            AbstractVaadinTableUtils.textColumnPrefixLine(sb, colType);
        }

        // A null text and an empty text both fall to the else branch, so the cell is never left
        // without content.
        if (!Objects.isNull(text) && !text.isEmpty()) {
            sb.append(text);
        } else {
            // empty line is rendered as a non-breaking space
            sb.append("&nbsp;");
        }

        // Closes the div before the td, the reverse of the order in which the two opening calls
        // run.
        sb.append("</div>");
        sb.append("</td>");
    }
}
