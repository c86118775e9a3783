/*
 * Renders one unchanged line of a unified diff as an HTML table row with four cells: original line
 * number, revised line number, a blank change mark and the line text. The opening and closing row
 * tags are appended directly to the builder's diff lines. Each cell is handed to a column renderer
 * from the inherited factory, together with the same builder and a per-cell context that carries
 * colours from the context's colour scheme and the cell's column index. The four cell calls sit
 * between the two tag appends in column order 0 to 3, matching the columnIndex each one passes.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.row.unified;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.unified.AbstractUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.CommonUnifiedRow;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.AbstractRowRenderer;

/**
 * The signature accepts any AbstractUnifiedRow, but render only handles CommonUnifiedRow; the
 * delete, insert and separator renderers cover the other subtypes with the same four-column
 * layout.
 */
public class CommonRowRenderer extends AbstractRowRenderer<AbstractUnifiedRow, DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    @Override
    public void render(@NonNull AbstractUnifiedRow row, @NonNull DiffResultBuilder resultBuilder, @NonNull HtmlDiffRendererContext context) {

        // The cast throws ClassCastException for any other row subtype, so only CommonUnifiedRow
        // instances may be passed here.
        CommonUnifiedRow commonRow = (CommonUnifiedRow) row;

        // Unlike the insert and delete renderers, both line numbers are null-checked below, so
        // either side may be missing. A null number becomes the context's empty char, and a number
        // such as 12 is rendered as the text "12".
        resultBuilder.getDiffLines().append("<tr style=\"display: table-row;\">");

        // insert original line number as first column cell
        this.getColumnRendererFactory().getNumberColumnRenderer().render(
                Objects.isNull(commonRow.getLineNumber()) ? context.getEmptyChar() : String.valueOf(commonRow.getLineNumber()),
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
                Objects.isNull(commonRow.getLineNumberRevised()) ? context.getEmptyChar() : String.valueOf(commonRow.getLineNumberRevised()),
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
                " ",
                resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getTableBackgroundColor())
                        .backgroundColor(context.getColorScheme().getTableBackgroundColor())
                        .textColor(context.getColorScheme().getFontColor())
                        .diffRendererContext(context)
                        .columnIndex(2)
                        .build()
        );

        // row text as fourth column cell
        this.getColumnRendererFactory().getTextColumnRenderer().render(
                commonRow.getValue(),
                resultBuilder,
                HtmlColumnRendererContext.builder()
                        .textBackgroundColor(context.getColorScheme().getTableBackgroundColor())
                        .backgroundColor(context.getColorScheme().getTableBackgroundColor())
                        .textColor(context.getColorScheme().getFontColor())
                        .diffRendererContext(context)
                        .columnIndex(3)
                        .build()
        );

        // Closes the row opened above. The change mark cell got a single space because unchanged
        // lines carry no marker, and the text cells used the table background and font colour
        // instead of any add or remove colours.
        resultBuilder.getDiffLines().append("</tr>");

    }
}
