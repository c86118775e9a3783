/*
 * Renders one inserted line of a unified diff as a four-cell HTML table row. The row holds an
 * empty original line number, the revised line number, a "+" change mark and the added text. It
 * mirrors the delete renderer with the sides swapped: the row tags go straight into the builder's
 * diff lines, and each cell is delegated to a factory column renderer with column index 0 to 3.
 * The mark and text cells use the scheme's add background colour for the cell and the add
 * highlight colour for the text background.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.row.unified;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.unified.AbstractUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.InsertUnifiedRow;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.AbstractRowRenderer;

/**
 * Accepts any AbstractUnifiedRow by signature but only handles InsertUnifiedRow, as the cast in
 * render requires.
 */
public class InsertRowRenderer extends AbstractRowRenderer<AbstractUnifiedRow, DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    /**
     * The original-number cell always gets the empty char, since an inserted line has no position
     * in the original text. Only the revised number is shown, converted with String.valueOf and
     * without a null check.
     */
    @Override
    public void render(@NonNull AbstractUnifiedRow row, @NonNull DiffResultBuilder resultBuilder, @NonNull HtmlDiffRendererContext context) {

        // The cast throws ClassCastException for any other row subtype.
        InsertUnifiedRow insertRow = (InsertUnifiedRow) row;

        // Opens the table row; the cells rendered next fall between this tag and the closing one
        // appended at the end.
        resultBuilder.getDiffLines().append("<tr style=\"display: table-row;\">");

        // insert original line number as first column cell
        this.getColumnRendererFactory().getNumberColumnRenderer().render(
                context.getEmptyChar(),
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
                String.valueOf(insertRow.getLineNumberRevised()),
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
                "+",
                resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getAddHighlightColor())
                        .backgroundColor(context.getColorScheme().getAddBackgroundColor())
                        .textColor(context.getColorScheme().getFontColor())
                        .diffRendererContext(context)
                        .columnIndex(2)
                        .build()
        );

        // row text as fourth column cell
        this.getColumnRendererFactory().getTextColumnRenderer().render(
                insertRow.getValue(),
                resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getAddHighlightColor())
                        .backgroundColor(context.getColorScheme().getAddBackgroundColor())
                        .textColor(context.getColorScheme().getFontColor())
                        .diffRendererContext(context)
                        .columnIndex(3)
                        .build()
        );

        // Closes the row. Both number cells used the line-number colours, so only the mark and
        // text cells carry the add colouring.
        resultBuilder.getDiffLines().append("</tr>");

    }
}
