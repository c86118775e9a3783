/*
 * Writes one unchanged line of a split diff as an HTML table row: a tr holding a number cell, a
 * mark cell and a text cell, appended in that order with column indexes 0, 1 and 2, then a closing
 * tr. Apart from the line-number cell, every cell uses the scheme's table background color for
 * both text and cell, so nothing is highlighted. This is the only row here that checks its line
 * number for null and shows the context's empty char in its place.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.row.split;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.split.AbstractSplitRow;
import net.dravevan.business.diff2.generator.rows.split.CommonSplitRow;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.AbstractRowRenderer;

public class CommonRowRenderer extends AbstractRowRenderer<AbstractSplitRow, DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    @Override
    public void render(@NonNull final AbstractSplitRow row, @NonNull final DiffResultBuilder resultBuilder, @NonNull final HtmlDiffRendererContext context) {
        // The cast requires a CommonSplitRow; any other subtype throws ClassCastException before
        // the tr is written.
        final CommonSplitRow commonRow = (CommonSplitRow) row;

        resultBuilder.getDiffLines()
                .append("<tr>");

        // A null line number becomes the context's empty char rather than going through
        // String.valueOf, which would write the text "null"; a number such as 42 is written as
        // "42".
        this.getColumnRendererFactory().getNumberColumnRenderer().render((Objects.isNull(commonRow.getLineNumber()) ? context.getEmptyChar() : String.valueOf(commonRow.getLineNumber())), resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .backgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .textColor(context.getColorScheme().getLineNumberColor())
                        .diffRendererContext(context)
                        .columnIndex(0)
                        .build()
        );

        // The mark cell holds only the empty char, and both of its colors are the table
        // background, so unchanged lines carry no sign and no tint.
        this.getColumnRendererFactory().getChangeMarkColumnRenderer().render(context.getEmptyChar(), resultBuilder, HtmlColumnRendererContext.builder()
                .textBackgroundColor(context.getColorScheme().getTableBackgroundColor())
                .backgroundColor(context.getColorScheme().getTableBackgroundColor())
                .textColor(context.getColorScheme().getFontColor())
                .diffRendererContext(context)
                .columnIndex(1)
                .build()
        );

        // The line's value is passed to the text renderer as it is, in the same plain table colors
        // as the mark cell.
        this.getColumnRendererFactory().getTextColumnRenderer().render(commonRow.getValue(), resultBuilder, HtmlColumnRendererContext.builder()
                .textBackgroundColor(context.getColorScheme().getTableBackgroundColor())
                .backgroundColor(context.getColorScheme().getTableBackgroundColor())
                .textColor(context.getColorScheme().getFontColor())
                .diffRendererContext(context)
                .columnIndex(2)
                .build()
        );

        // Closing the row after the third cell keeps each tr balanced and the three cells inside
        // it.
        resultBuilder.getDiffLines()
                .append("</tr>");
    }

}
