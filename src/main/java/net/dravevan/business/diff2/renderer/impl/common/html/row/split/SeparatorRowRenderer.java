/*
 * Writes the placeholder row that stands in the table for lines that are not shown. The number and
 * mark cells hold only the context's empty char. The text cell holds a summary built by
 * generateHtmlRowText from the row's ignored and hidden counts. Cells go in column order 0, 1, 2
 * inside one tr, and every cell after the line number uses the scheme's separator background for
 * both text and cell.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.row.split;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.split.AbstractSplitRow;
import net.dravevan.business.diff2.generator.rows.split.SeparatorSplitRow;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.AbstractRowRenderer;

public class SeparatorRowRenderer extends AbstractRowRenderer<AbstractSplitRow, DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    @Override
    public void render(@NonNull final AbstractSplitRow row, @NonNull final DiffResultBuilder resultBuilder, @NonNull final HtmlDiffRendererContext context) {
        // The cast requires a SeparatorSplitRow, since only that type supplies the two counts; any
        // other subtype throws ClassCastException.
        final SeparatorSplitRow separatorRow = (SeparatorSplitRow) row;

        resultBuilder.getDiffLines()
                .append("<tr>");

        // No line number is written; the cell gets the empty char in the usual line-number colors,
        // so the number column stays aligned.
        this.getColumnRendererFactory().getNumberColumnRenderer().render(context.getEmptyChar(), resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .backgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .textColor(context.getColorScheme().getLineNumberColor())
                        .diffRendererContext(context)
                        .columnIndex(0)
                        .build()
        );

        this.getColumnRendererFactory().getChangeMarkColumnRenderer().render(context.getEmptyChar(), resultBuilder, HtmlColumnRendererContext.builder()
                .textBackgroundColor(context.getColorScheme().getSeparatorBackgroundColor())
                .backgroundColor(context.getColorScheme().getSeparatorBackgroundColor())
                .textColor(context.getColorScheme().getFontColor())
                .diffRendererContext(context)
                .columnIndex(1)
                .build()
        );

        // The summary is built before the text cell is rendered because it is that cell's content.
        final String text = generateHtmlRowText(separatorRow.getIgnoredRowsCount(), separatorRow.getHiddenRowsCount());

        this.getColumnRendererFactory().getTextColumnRenderer().render(text, resultBuilder, HtmlColumnRendererContext.builder()
                .textBackgroundColor(context.getColorScheme().getSeparatorBackgroundColor())
                .backgroundColor(context.getColorScheme().getSeparatorBackgroundColor())
                .textColor(context.getColorScheme().getFontColor())
                .diffRendererContext(context)
                .columnIndex(2)
                .build()
        );

        // Closing the tr after the summary cell keeps the separator a single table row.
        resultBuilder.getDiffLines()
                .append("</tr>");
    }

    /**
     * The message depends only on ignoredRowsCount. With ignored 2 and hidden 5 the result is
     * "...(5 lines hidden, 2 empty line(s) ignored)"; with ignored 0 or less it is "...(5 lines
     * hidden)". hiddenRowsCount is printed as it is, so a count of 1 still reads "1 lines hidden".
     * ignoredRowsCount is unboxed by the comparison, so a null there throws NullPointerException.
     */
    private String generateHtmlRowText(Integer ignoredRowsCount, Integer hiddenRowsCount) {
        return ignoredRowsCount > 0
                ? "...(" + hiddenRowsCount + " lines hidden, " + ignoredRowsCount + " empty line(s) ignored)"
                : "...(" + hiddenRowsCount + " lines hidden)";
    }
}
