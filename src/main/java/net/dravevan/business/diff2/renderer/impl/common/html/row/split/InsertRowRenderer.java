/*
 * Writes one added line of a split diff as an HTML table row appended to the result builder's diff
 * lines. render opens a tr, then appends a number cell, a mark cell holding "+" and a text cell
 * holding the line's value, with column indexes 0, 1 and 2, and closes the row. The mark and text
 * cells take the scheme's add colors, and the number cell keeps the line-number colors every row
 * kind uses.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.row.split;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.split.AbstractSplitRow;
import net.dravevan.business.diff2.generator.rows.split.InsertSplitRow;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.AbstractRowRenderer;

public class InsertRowRenderer extends AbstractRowRenderer<AbstractSplitRow, DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    @Override
    public void render(@NonNull final AbstractSplitRow row, @NonNull final DiffResultBuilder resultBuilder, @NonNull final HtmlDiffRendererContext context) {
        // The cast requires an InsertSplitRow; any other subtype throws ClassCastException before
        // the tr is appended.
        final InsertSplitRow insertRow = (InsertSplitRow) row;

        resultBuilder.getDiffLines()
                .append("<tr>");

        // The line number is written through String.valueOf, so 3 appears as "3".
        this.getColumnRendererFactory().getNumberColumnRenderer().render(String.valueOf(insertRow.getLineNumber()), resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .backgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .textColor(context.getColorScheme().getLineNumberColor())
                        .diffRendererContext(context)
                        .columnIndex(0)
                        .build()
        );

        // The literal "+" marks the addition, with the add highlight color behind the text and the
        // add background color for the cell.
        this.getColumnRendererFactory().getChangeMarkColumnRenderer().render("+", resultBuilder, HtmlColumnRendererContext.builder()
                .textBackgroundColor(context.getColorScheme().getAddHighlightColor())
                .backgroundColor(context.getColorScheme().getAddBackgroundColor())
                .textColor(context.getColorScheme().getFontColor())
                .diffRendererContext(context)
                .columnIndex(1)
                .build()
        );

        // The text cell reuses the mark cell's add colors, so both read as one band.
        this.getColumnRendererFactory().getTextColumnRenderer().render(insertRow.getValue(), resultBuilder, HtmlColumnRendererContext.builder()
                .textBackgroundColor(context.getColorScheme().getAddHighlightColor())
                .backgroundColor(context.getColorScheme().getAddBackgroundColor())
                .textColor(context.getColorScheme().getFontColor())
                .diffRendererContext(context)
                .columnIndex(2)
                .build()
        );

        // Closing the row after the third cell keeps the three cells inside this one tr.
        resultBuilder.getDiffLines()
                .append("</tr>");
    }
}
