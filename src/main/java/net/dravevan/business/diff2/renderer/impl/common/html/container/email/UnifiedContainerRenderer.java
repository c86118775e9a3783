/*
 * Opens and closes a fixed-width HTML table for unified diff rows, with border and spacing styles
 * written inline on the tag. openContainer and closeContainer only append to the builder's
 * diff-lines buffer. They must be called as a pair with the rows written between them, or the
 * markup is left unbalanced.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.container.email;

import java.util.List;
import java.util.function.Supplier;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.unified.AbstractUnifiedRow;
import net.dravevan.business.diff2.renderer.container.AbstractUnifiedContainerRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

/**
 * HTML implementation of the {@link AbstractUnifiedContainerRenderer}.
 * <br><br>
 * This particular implementation adds additional styles to the {@code <table>} element.
 */
public final class UnifiedContainerRenderer
        extends AbstractUnifiedContainerRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    /**
     * The 790 width and all the styles are constants, so neither row count nor colour scheme
     * changes the table. break-all lets long text wrap at any character within that width.
     */
    private static final String TABLE_OPEN_TAG = "<table width=\"790\" " +
            "style=\"display: table;" +
            "mso-cellspacing: 0;" +
            "border-width: 1px;" +
            "border-style: solid;" +
            "border-color: #c9c9c9;" +
            "border-spacing: 0 !important;" +
            "word-break: break-all;\">";

    public UnifiedContainerRenderer(@NonNull Supplier<RowRendererFactory<AbstractUnifiedRow, DiffResultBuilder, HtmlDiffRendererContext>> supplier) {
        super(supplier);
    }

    @Override
    public void openContainer(@NonNull DiffResultBuilder resultBuilder, @NonNull HtmlDiffRendererContext rendererContext, @NonNull List<AbstractUnifiedRow> rows, @NonNull String containerId) {
        // rows, the context and containerId are all ignored here, so this table carries no id
        // attribute.
        resultBuilder.getDiffLines().append(TABLE_OPEN_TAG);
    }

    @Override
    public void closeContainer(@NonNull DiffResultBuilder resultBuilder, @NonNull HtmlDiffRendererContext context, @NonNull List<AbstractUnifiedRow> rows) {
        resultBuilder.getDiffLines().append("</table>");
    }

}
