/*
 * Supplies the HTML renderers for split-format diff rows. The inherited getRowRenderer switches on
 * a row's type and calls the matching getter below. If the renderer it gets back is an
 * AbstractRowRenderer, it then gives that renderer the column renderer factory passed to the
 * constructor. Each getter builds a new renderer on every call, so no renderer instance is shared
 * between rows; what they share is that one column renderer factory.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.row.split.factory;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.split.AbstractSplitRow;
import net.dravevan.business.diff2.renderer.column.ColumnRendererFactory;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.row.split.ChangeRowRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.split.CommonRowRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.split.DeleteRowRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.split.InsertRowRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.split.SeparatorRowRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.split.VoidRowRenderer;
import net.dravevan.business.diff2.renderer.row.AbstractSplitRowRendererFactory;
import net.dravevan.business.diff2.renderer.row.RowRenderer;

/**
 * Class to get Split type diff row renderers
 */
public final class SplitRowRendererFactory extends AbstractSplitRowRendererFactory<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    public SplitRowRendererFactory(@NonNull ColumnRendererFactory<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> columnRendererFactory) {
        setColumnRendererFactory(columnRendererFactory);
    }

    @Override
    public RowRenderer<AbstractSplitRow, DiffResultBuilder, HtmlDiffRendererContext> getInsertRowRenderer() {
        return new InsertRowRenderer();
    }

    @Override
    public RowRenderer<AbstractSplitRow, DiffResultBuilder, HtmlDiffRendererContext> getDeleteRowRenderer() {
        return new DeleteRowRenderer();
    }

    /**
     * CHANGE and VOID rows have renderers in the split format but no counterpart in the unified
     * factory.
     */
    @Override
    public RowRenderer<AbstractSplitRow, DiffResultBuilder, HtmlDiffRendererContext> getChangeRowRenderer() {
        return new ChangeRowRenderer();
    }

    @Override
    public RowRenderer<AbstractSplitRow, DiffResultBuilder, HtmlDiffRendererContext> getCommonRowRenderer() {
        return new CommonRowRenderer();
    }

    @Override
    public RowRenderer<AbstractSplitRow, DiffResultBuilder, HtmlDiffRendererContext> getSeparatorRowRenderer() {
        return new SeparatorRowRenderer();
    }

    @Override
    public RowRenderer<AbstractSplitRow, DiffResultBuilder, HtmlDiffRendererContext> getVoidRowRenderer() {
        return new VoidRowRenderer();
    }
}
