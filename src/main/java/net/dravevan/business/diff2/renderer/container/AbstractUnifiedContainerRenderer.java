/*
 * Fixes the row type of the generic container renderer to unified rows and passes the row renderer
 * factory supplier straight to the base class, which does the row rendering.
 */
package net.dravevan.business.diff2.renderer.container;

import java.util.function.Supplier;

import net.dravevan.business.diff2.generator.rows.unified.AbstractUnifiedRow;
import net.dravevan.business.diff2.renderer.RendererContext;
import net.dravevan.business.diff2.renderer.column.ColumnRendererContext;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

public abstract class AbstractUnifiedContainerRenderer<R, B extends ColumnRendererContext<C>, C extends RendererContext> extends AbstractContainerRenderer<AbstractUnifiedRow, R, C> {

    protected AbstractUnifiedContainerRenderer(Supplier<RowRendererFactory<AbstractUnifiedRow, R, C>> supplier) {
        super(supplier);
    }
}
