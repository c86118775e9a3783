/*
 * Writes one changed line of a split diff as an HTML table row appended to the result builder's
 * diff lines. render opens a tr, then asks the column renderer factory for the number, change-mark
 * and text renderers and calls them in that order with column indexes 0, 1 and 2, then closes the
 * row. Each cell gets a fresh HtmlColumnRendererContext whose colors come from the context's color
 * scheme, so the row's look changes only through that scheme.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.row.split;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.split.AbstractSplitRow;
import net.dravevan.business.diff2.generator.rows.split.ChangeSplitRow;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.AbstractRowRenderer;

public class ChangeRowRenderer extends AbstractRowRenderer<AbstractSplitRow, DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    @Override
    public void render(@NonNull final AbstractSplitRow row, @NonNull final DiffResultBuilder resultBuilder, @NonNull final HtmlDiffRendererContext context) {
        // The cast requires the caller to pass a ChangeSplitRow; any other AbstractSplitRow
        // subtype throws ClassCastException here, before anything is appended to the builder.
        final ChangeSplitRow changeRow = (ChangeSplitRow) row;

        resultBuilder.getDiffLines()
                .append("<tr>");

        // The line number goes through String.valueOf, so 12 is written as "12"; the cell uses the
        // line-number background for both its text and its cell, as every row kind does.
        this.getColumnRendererFactory().getNumberColumnRenderer().render(String.valueOf(changeRow.getLineNumber()), resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .backgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .textColor(context.getColorScheme().getLineNumberColor())
                        .diffRendererContext(context)
                        .columnIndex(0)
                        .build()
        );

        // A changed line gets no sign in its mark cell, only the context's empty char, so the
        // change highlight and change background colors alone set it apart from an unchanged row.
        this.getColumnRendererFactory().getChangeMarkColumnRenderer().render(context.getEmptyChar(), resultBuilder, HtmlColumnRendererContext.builder()
                .textBackgroundColor(context.getColorScheme().getChangeHighlightColor())
                .backgroundColor(context.getColorScheme().getChangeBackgroundColor())
                .textColor(context.getColorScheme().getFontColor())
                .diffRendererContext(context)
                .columnIndex(1)
                .build()
        );

        // The text cell uses the same two colors as the mark cell, so the two read as one colored
        // band.
        this.getColumnRendererFactory().getTextColumnRenderer().render(changeRow.getValue(), resultBuilder, HtmlColumnRendererContext.builder()
                .textBackgroundColor(context.getColorScheme().getChangeHighlightColor())
                .backgroundColor(context.getColorScheme().getChangeBackgroundColor())
                .textColor(context.getColorScheme().getFontColor())
                .diffRendererContext(context)
                .columnIndex(2)
                .build()
        );

        // The row is closed only after all three cells are appended, so the cells land inside this
        // tr.
        resultBuilder.getDiffLines()
                .append("</tr>");
    }
}
