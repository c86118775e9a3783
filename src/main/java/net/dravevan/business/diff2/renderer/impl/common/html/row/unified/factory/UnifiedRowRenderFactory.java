/*
 * Supplies the HTML renderers for unified-format diff rows, wired the same way as the split
 * factory. The inherited getRowRenderer picks one of the four getters below by row type. When the
 * result is an AbstractRowRenderer, it hands that renderer the constructor's column renderer
 * factory. Every call returns a fresh renderer.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.row.unified.factory;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.unified.AbstractUnifiedRow;
import net.dravevan.business.diff2.renderer.column.ColumnRendererFactory;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.row.unified.CommonRowRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.unified.DeleteRowRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.unified.InsertRowRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.unified.SeparatorRowRenderer;
import net.dravevan.business.diff2.renderer.row.AbstractUnifiedRowRendererFactory;
import net.dravevan.business.diff2.renderer.row.RowRenderer;

/**
 * Class to get Unified type diff row renderers
 */
public final class UnifiedRowRenderFactory extends AbstractUnifiedRowRendererFactory<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    public UnifiedRowRenderFactory(@NonNull ColumnRendererFactory<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> columnRendererFactory) {
        setColumnRendererFactory(columnRendererFactory);
    }

    /**
     * The superclass maps only INSERT, DELETE, COMMON and SEPARATOR. A row of any other type makes
     * getRowRenderer throw IllegalStateException instead of reaching these getters.
     */
    @Override
    public RowRenderer<AbstractUnifiedRow, DiffResultBuilder, HtmlDiffRendererContext> getInsertRowRenderer() {
        return new InsertRowRenderer();
    }

    @Override
    public RowRenderer<AbstractUnifiedRow, DiffResultBuilder, HtmlDiffRendererContext> getDeleteRowRenderer() {
        return new DeleteRowRenderer();
    }

    @Override
    public RowRenderer<AbstractUnifiedRow, DiffResultBuilder, HtmlDiffRendererContext> getCommonRowRenderer() {
        return new CommonRowRenderer();
    }

    @Override
    public RowRenderer<AbstractUnifiedRow, DiffResultBuilder, HtmlDiffRendererContext> getSeparatorRowRenderer() {
        return new SeparatorRowRenderer();
    }
}
