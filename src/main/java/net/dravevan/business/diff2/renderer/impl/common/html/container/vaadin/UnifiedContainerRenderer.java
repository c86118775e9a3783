/*
 * Builds the same nested div and table wrapper for unified diff rows, but the left strip is twice
 * as wide as one number column. openContainer stores the single column width on the context and
 * the row count on the builder before writing the opening markup. closeContainer then closes the
 * table and both wrapping divs, so the two calls must be paired around the rows.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.container.vaadin;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.unified.AbstractUnifiedRow;
import net.dravevan.business.diff2.renderer.container.AbstractUnifiedContainerRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

public final class UnifiedContainerRenderer extends AbstractUnifiedContainerRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    private static final String OUTER_WRAPPER_TEMPLATE = "<div style=\"position:relative;border-radius:0;border-style:solid;border-width:1px;\" class=\"%s\">";
    private static final String SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE = "<div style=\"width:%fem;height:2em;position:absolute;left:0;bottom:0;\" class=\"%s\"></div>";
    private static final String INNER_WRAPPER_DIV_TEMPLATE = "<div style=\"width:calc(100%% - %fem);margin-left:%fem;white-space: nowrap;overflow-x:auto;\">";

    public UnifiedContainerRenderer(@NonNull Supplier<RowRendererFactory<AbstractUnifiedRow, DiffResultBuilder, HtmlDiffRendererContext>> rowRendererFactorySupplier) {
        super(rowRendererFactorySupplier);
    }

    @Override
    public void openContainer(DiffResultBuilder resultBuilder, HtmlDiffRendererContext rendererContext, List<AbstractUnifiedRow> rows, @NonNull String containerId) {

        float numberColumnWidth = determineNumberColumnWidth(rows);
        // The cover strip and the inner-div offset both use twice the column width, while the
        // context keeps the single width. A column width of 2.5 gives 5.000000em in both
        // templates.
        float totalWidth = numberColumnWidth * 2;

        rendererContext.setNumbersColumnsWidth(numberColumnWidth);

        resultBuilder.setRowsCount(rows.size());

        // create a wrapping div as a scrolling cover
        resultBuilder.getDiffLines().append(String.format(Locale.US, OUTER_WRAPPER_TEMPLATE, rendererContext.getColorScheme().getTableBorderColor()));
        resultBuilder.getDiffLines().append(String.format(Locale.US, SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE, totalWidth, rendererContext.getColorScheme().getLineNumberColor()));

        resultBuilder.getDiffLines().append(String.format(Locale.US, INNER_WRAPPER_DIV_TEMPLATE, totalWidth, totalWidth));
        // Unlike the split layout, this table also sets height:100%. containerId is inserted as-is
        // into the id attribute.
        resultBuilder.getDiffLines().append("<table id=\"").append(containerId).append("\" cellpadding=\"0\" cellspacing=\"0\" style=\"font-size: 16px;width:100%;height:100%\">");

    }

    @Override
    public void closeContainer(DiffResultBuilder resultBuilder, HtmlDiffRendererContext context, List<AbstractUnifiedRow> rows) {

        // The three closings match the table and the two divs left open by openContainer,
        // innermost first. The cover div was already closed where it was opened.
        resultBuilder.getDiffLines().append("</table>");

        // close the wrapping div
        resultBuilder.getDiffLines().append("</div>");

        // close the outer wrapping div
        resultBuilder.getDiffLines().append("</div>");
    }
}
