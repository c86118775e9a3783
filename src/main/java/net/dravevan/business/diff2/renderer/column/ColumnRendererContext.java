package net.dravevan.business.diff2.renderer.column;

import net.dravevan.business.diff2.renderer.RendererContext;

/**
 * Context handed to a column renderer; it keeps the renderer context it was created from.
 */
public interface ColumnRendererContext<C extends RendererContext> {

    /**
     * @return renderer context used when creating this context
     */
    C getParentRendererContext();

}
