/*
 * Renders one deleted line of a unified diff as a four-cell HTML table row. The row holds the
 * original line number, an empty revised number, a "-" change mark and the removed text. The row
 * tags are appended directly to the builder's diff lines, and each cell is delegated to a column
 * renderer from the inherited factory, which shares the builder and receives a per-cell context
 * with column index 0 to 3. The mark and text cells take their background from the scheme's remove
 * background colour and their text background from the remove highlight colour.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.row.unified;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.unified.AbstractUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.DeleteUnifiedRow;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.AbstractRowRenderer;

/**
 * Accepts any AbstractUnifiedRow by signature but works only for DeleteUnifiedRow, because of the
 * cast in render.
 */
public class DeleteRowRenderer extends AbstractRowRenderer<AbstractUnifiedRow, DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    /**
     * The revised-number cell always gets the empty char, since a deleted line has no position in
     * the revised text. The original number is converted with String.valueOf and is not
     * null-checked here, unlike in the common-row renderer.
     */
    @Override
    public void render(@NonNull AbstractUnifiedRow row, @NonNull DiffResultBuilder resultBuilder, @NonNull HtmlDiffRendererContext context) {

        // The cast throws ClassCastException if a row of another subtype reaches this renderer.
        DeleteUnifiedRow deleteRow = (DeleteUnifiedRow) row;

        // Opens the table row; the four cell calls that follow must stay before the closing tag
        // append to land inside it.
        resultBuilder.getDiffLines().append("<tr style=\"display: table-row;\">");

        // insert original line number as first column cell
        this.getColumnRendererFactory().getNumberColumnRenderer().render(
                String.valueOf(deleteRow.getLineNumber()),
                resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .backgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .textColor(context.getColorScheme().getLineNumberColor())
                        .diffRendererContext(context)
                        .columnIndex(0)
                        .build()
        );

        // insert revised line number as second column cell
        this.getColumnRendererFactory().getNumberColumnRenderer().render(
                context.getEmptyChar(),
                resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .backgroundColor(context.getColorScheme().getLineNumberBackgroundColor())
                        .textColor(context.getColorScheme().getLineNumberColor())
                        .diffRendererContext(context)
                        .columnIndex(1)
                        .build()
        );

        // change symbol as third column cell
        this.getColumnRendererFactory().getChangeMarkColumnRenderer().render(
                "-",
                resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getRemoveHighlightColor())
                        .backgroundColor(context.getColorScheme().getRemoveBackgroundColor())
                        .textColor(context.getColorScheme().getFontColor())
                        .diffRendererContext(context)
                        .columnIndex(2)
                        .build()
        );

        // row text as fourth column cell
        this.getColumnRendererFactory().getTextColumnRenderer().render(
                deleteRow.getValue(),
                resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getRemoveHighlightColor())
                        .backgroundColor(context.getColorScheme().getRemoveBackgroundColor())
                        .textColor(context.getColorScheme().getFontColor())
                        .diffRendererContext(context)
                        .columnIndex(3)
                        .build()
        );

        // Closes the row. The number cells kept the line-number colours from the scheme, so only
        // the mark and text cells show the removal colouring.
        resultBuilder.getDiffLines().append("</tr>");
    }
}
