package net.dravevan.business.diff2.renderer.row;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.AbstractRow;
import net.dravevan.business.diff2.renderer.RendererContext;

/**
 * Diff row renderer interface
 * <p>
 * Implements the rendering logic for a specific AbstractRow type
 *
 * @param <U> generator row type to be rendered
 * @param <R> result type to be returned
 * @param <C> renderer context type, stores global render properties and configs
 * @see AbstractRow
 */
public interface RowRenderer<U extends AbstractRow<?>, R, C extends RendererContext> {

    /**
     * Renders a generator row and appends it to the result builder
     *
     * @param row     to be rendered
     * @param result  builder to append to the formatted result
     * @param context global rendering context
     */
    void render(@NonNull U row, @NonNull R result, @NonNull C context);
}
