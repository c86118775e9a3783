/*
 * Wraps split diff rows in nested divs and a table that let the content scroll sideways while a
 * coloured strip stays fixed at the left. openContainer measures the number-column width from the
 * rows, stores it on the context and records the row count on the builder. It then appends two
 * open divs, a self-closed cover div and an open table. closeContainer appends the matching
 * closings in reverse order.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.container.vaadin;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.split.AbstractSplitRow;
import net.dravevan.business.diff2.renderer.container.AbstractSplitContainerRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

public final class SplitContainerRenderer extends AbstractSplitContainerRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    private static final String OUTER_WRAPPER_TEMPLATE = "<div style=\"position:relative;border-radius:0;border-style:solid;border-width:1px;\" class=\"%s\">";
    private static final String SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE = "<div style=\"width:%fem;height:2em;position:absolute;left:0;bottom:0;\" class=\"%s\"></div>";
    /**
     * %% yields a literal percent sign inside calc. Each %f prints six decimals, so a width of 2.5
     * becomes 2.500000em.
     */
    private static final String INNER_WRAPPER_DIV_TEMPLATE = "<div style=\"width:calc(100%% - %fem);margin-left:%fem;white-space: nowrap;overflow-x:auto;\">";

    public SplitContainerRenderer(@NonNull Supplier<RowRendererFactory<AbstractSplitRow, DiffResultBuilder, HtmlDiffRendererContext>> rowRendererFactorySupplier) {
        super(rowRendererFactorySupplier);
    }

    @Override
    public void openContainer(@NonNull DiffResultBuilder resultBuilder, @NonNull HtmlDiffRendererContext rendererContext, @NonNull List<AbstractSplitRow> rows, @NonNull String containerId) {

        float numbersColumnsWidth = determineNumberColumnWidth(rows);
        rendererContext.setNumbersColumnsWidth(numbersColumnsWidth);

        resultBuilder.setRowsCount(rows.size());

        // create a wrapping div as a scrolling cover
        resultBuilder.getDiffLines().append(String.format(Locale.US, OUTER_WRAPPER_TEMPLATE, rendererContext.getColorScheme().getTableBorderColor()));
        // Locale.US forces a decimal point in the width. A decimal-comma locale would give CSS
        // such as 2,500000em, which is not valid.
        resultBuilder.getDiffLines().append(String.format(Locale.US, SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE, numbersColumnsWidth, rendererContext.getColorScheme().getLineNumberColor()));

        // The inner div is offset by the same width the cover div spans, so the scrolling area
        // begins just right of the strip. For a width of 2.5 it gets margin-left 2.500000em and
        // width calc(100% - 2.500000em).
        resultBuilder.getDiffLines().append(String.format(Locale.US, INNER_WRAPPER_DIV_TEMPLATE, numbersColumnsWidth, numbersColumnsWidth));
        resultBuilder.getDiffLines().append("<table id=\"").append(containerId).append("\" cellpadding=\"0\" cellspacing=\"0\" style=\"font-size: 16px;width:100%;\">");

    }

    @Override
    public void closeContainer(@NonNull DiffResultBuilder resultBuilder, @NonNull HtmlDiffRendererContext rendererContext, @NonNull List<AbstractSplitRow> rows) {

        resultBuilder.getDiffLines().append("</table>");

        // close the wrapping div
        resultBuilder.getDiffLines().append("</div>");

        // close the outer wrapping div
        resultBuilder.getDiffLines().append("</div>");
    }
}
