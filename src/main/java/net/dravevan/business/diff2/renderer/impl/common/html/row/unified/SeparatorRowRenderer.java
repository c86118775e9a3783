/*
 * Renders a separator row of a unified diff, standing for a run of lines that are not shown. The
 * row is still four cells wide to keep the table's columns aligned: two empty number cells, an
 * empty change mark and a text cell with a summary of how many lines were hidden and how many
 * empty lines were ignored. The row tags are appended directly to the builder, and each cell goes
 * through a factory column renderer. The mark and text cells use the scheme's separator background
 * colour.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.row.unified;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.unified.AbstractUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.SeparatorUnifiedRow;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.AbstractRowRenderer;

/**
 * Accepts any AbstractUnifiedRow by signature but only handles SeparatorUnifiedRow, because of the
 * cast in render.
 */
public class SeparatorRowRenderer extends AbstractRowRenderer<AbstractUnifiedRow, DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    @Override
    public void render(@NonNull AbstractUnifiedRow row, @NonNull DiffResultBuilder resultBuilder, @NonNull HtmlDiffRendererContext context) {
        // The cast throws ClassCastException if any other row subtype is passed.
        SeparatorUnifiedRow separatorRow = (SeparatorUnifiedRow) row;

        // Opens the table row; the four cells appended next must stay ahead of the closing tag.
        resultBuilder.getDiffLines().append("<tr style=\"display: table-row;\">");

        // render empty space in place of line numbers
        for (int i = 0; i < 2; i++) {
            // The loop index doubles as the column index, so iterations 0 and 1 fill the original
            // and revised number columns with the empty char and line-number colours.
            this.getColumnRendererFactory().getNumberColumnRenderer().render(
                    context.getEmptyChar(),
                    resultBuilder,
                    HtmlColumnRendererContext.builder()
                            .textBackgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                            .backgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                            .textColor(context.getColorScheme().getLineNumberColor())
                            .diffRendererContext(context)
                            .columnIndex(i)
                            .build()
            );
        }

        //render empty change mark column
        this.getColumnRendererFactory().getChangeMarkColumnRenderer().render(
                context.getEmptyChar(),
                resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getSeparatorBackgroundColor())
                        .backgroundColor(context.getColorScheme().getSeparatorBackgroundColor())
                        .textColor(context.getColorScheme().getFontColor())
                        .diffRendererContext(context)
                        .columnIndex(2)
                        .build()
        );

        // render text column
        String text = generateHtmlRowText(separatorRow.getIgnoredRowsCount(), separatorRow.getHiddenRowsCount());

        // The summary text fills the fourth column, with index 3 following the two number cells
        // and the mark cell.
        this.getColumnRendererFactory().getTextColumnRenderer().render(
                text,
                resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getSeparatorBackgroundColor())
                        .backgroundColor(context.getColorScheme().getSeparatorBackgroundColor())
                        .textColor(context.getColorScheme().getFontColor())
                        .diffRendererContext(context)
                        .columnIndex(3)
                        .build()
        );

        // Closes the separator row.
        resultBuilder.getDiffLines().append("</tr>");
    }

    /**
     * Builds the summary text for the separator. Both counts are boxed Integers, and
     * ignoredRowsCount is unboxed for the comparison, so it must not be null.
     */
    private String generateHtmlRowText(Integer ignoredRowsCount, Integer hiddenRowsCount) {
        // The ignored-lines clause is added only when that count is positive. For example, 5
        // hidden and 2 ignored gives "...(5 lines hidden, 2 empty line(s) ignored)", while 5
        // hidden and 0 ignored gives "...(5 lines hidden)".
        return ignoredRowsCount > 0
                ? "...(" + hiddenRowsCount + " lines hidden, " + ignoredRowsCount + " empty line(s) ignored)"
                : "...(" + hiddenRowsCount + " lines hidden)";
    }

}
