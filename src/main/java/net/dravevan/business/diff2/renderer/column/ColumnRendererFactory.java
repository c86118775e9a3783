package net.dravevan.business.diff2.renderer.column;

import net.dravevan.business.diff2.renderer.RendererContext;

/**
 * Factory for {@link ColumnRenderer}
 *
 * @param <C> {@link ColumnRenderer} type of context
 * @param <R> {@link ColumnRenderer} type of result
 * @param <B> {@link ColumnRenderer} type of column renderer context
 */
public interface ColumnRendererFactory<R, B extends ColumnRendererContext<C>, C extends RendererContext> {

    /**
     * @return a column renderer instance for rendering number columns
     */
    ColumnRenderer<R, B, C> getNumberColumnRenderer();

    /**
     * @return a column renderer instance for rendering change mark columns
     */
    ColumnRenderer<R, B, C> getChangeMarkColumnRenderer();

    /**
     * @return a column renderer instance for rendering text columns
     */
    ColumnRenderer<R, B, C> getTextColumnRenderer();

}
