package net.dravevan.business.diff2.renderer.column;

import lombok.NonNull;

import net.dravevan.business.diff2.renderer.RendererContext;

/**
 * Provides functionality to render columns of row using in diff renderer.
 *
 * @param <R> type of the result
 * @param <B> type of column renderer context
 * @param <C> type of renderer context
 */
public interface ColumnRenderer<R, B extends ColumnRendererContext<C>, C extends RendererContext> {

    /**
     * Renders desired column to the result
     *
     * @param columnValue raw value of the column
     * @param resultBuilder result of the render
     * @param columnRenderContext context of the rendering
     */
    void render(String columnValue, @NonNull R resultBuilder, @NonNull B columnRenderContext);

}
