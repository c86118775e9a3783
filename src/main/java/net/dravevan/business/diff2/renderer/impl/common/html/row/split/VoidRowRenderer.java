/*
 * Writes an empty filler row: a tr whose number, mark and text cells, at column indexes 0, 1 and
 * 2, all hold the context's empty char. The mark and text cells use the scheme's void background
 * for both text and cell, so the row shows as a tinted gap in line with its neighbors. It never
 * casts or reads the row, so any AbstractSplitRow is accepted.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.row.split;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.split.AbstractSplitRow;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.AbstractRowRenderer;

public class VoidRowRenderer extends AbstractRowRenderer<AbstractSplitRow, DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    @Override
    public void render(@NonNull final AbstractSplitRow row, @NonNull final DiffResultBuilder resultBuilder, @NonNull final HtmlDiffRendererContext context) {
        // The row argument is only null-checked by Lombok's @NonNull and is not read after that,
        // so no subtype cast is needed.
        resultBuilder.getDiffLines()
                .append("<tr>");

        // The number cell is empty but keeps the line-number colors, so the number column looks
        // the same as on the other rows.
        this.getColumnRendererFactory().getNumberColumnRenderer().render(context.getEmptyChar(), resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .backgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .textColor(context.getColorScheme().getLineNumberColor())
                        .diffRendererContext(context)
                        .columnIndex(0)
                        .build()
        );

        // The mark and text cells both use the void background for text and cell, so the filler
        // reads as one flat band.
        this.getColumnRendererFactory().getChangeMarkColumnRenderer().render(context.getEmptyChar(), resultBuilder, HtmlColumnRendererContext.builder()
                .textBackgroundColor(context.getColorScheme().getVoidBackgroundColor())
                .backgroundColor(context.getColorScheme().getVoidBackgroundColor())
                .textColor(context.getColorScheme().getFontColor())
                .diffRendererContext(context)
                .columnIndex(1)
                .build()
        );

        // The text cell gets the empty char instead of a line value, because this row has no text
        // of its own to show.
        this.getColumnRendererFactory().getTextColumnRenderer().render(context.getEmptyChar(), resultBuilder, HtmlColumnRendererContext.builder()
                .textBackgroundColor(context.getColorScheme().getVoidBackgroundColor())
                .backgroundColor(context.getColorScheme().getVoidBackgroundColor())
                .textColor(context.getColorScheme().getFontColor())
                .diffRendererContext(context)
                .columnIndex(2)
                .build()
        );

        // The row is closed after the third cell, so every filler row has the same three cells as
        // a content row.
        resultBuilder.getDiffLines()
                .append("</tr>");
    }

}
