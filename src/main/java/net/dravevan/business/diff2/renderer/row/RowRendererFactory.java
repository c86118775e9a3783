package net.dravevan.business.diff2.renderer.row;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.AbstractRow;
import net.dravevan.business.diff2.renderer.RendererContext;

/**
 * Provides renderer for a specific AbstractRow implementation
 * <p>
 * Which renderer is returned should be based on rowType
 *
 * @param <T> row type to get the renderer for
 * @param <R> result type to be returned
 * @param <C> renderer context type, stores global render properties and configs
 */
public interface RowRendererFactory<T extends AbstractRow<?>, R, C extends RendererContext> {

    /**
     * Returns a row renderer for a specified diff generator row
     *
     * @param row row to get the renderer for
     * @return a row renderer for the specified row type
     * @throws IllegalStateException if a renderer cant be returned for the specified row type
     */
    RowRenderer<T, R, C> getRowRenderer(@NonNull T row);
}
