/*
 * Fixes the row type of the generic container renderer to split rows and passes the row renderer
 * factory supplier straight to the base class, which does the row rendering.
 */
package net.dravevan.business.diff2.renderer.container;

import java.util.function.Supplier;

import net.dravevan.business.diff2.generator.rows.split.AbstractSplitRow;
import net.dravevan.business.diff2.renderer.RendererContext;
import net.dravevan.business.diff2.renderer.column.ColumnRendererContext;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

public abstract class AbstractSplitContainerRenderer<R, B extends ColumnRendererContext<C>, C extends RendererContext> extends AbstractContainerRenderer<AbstractSplitRow, R, C> {

    protected AbstractSplitContainerRenderer(Supplier<RowRendererFactory<AbstractSplitRow, R, C>> supplier) {
        super(supplier);
    }
}
