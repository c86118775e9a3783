package net.dravevan.business.diff2.renderer.container;

import java.util.List;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.AbstractRow;
import net.dravevan.business.diff2.renderer.RendererContext;

/**
 * Provides functionality to wrap rows into containers of various diff view types.
 *
 * @param <T> {@link AbstractRow} type of rows
 * @param <R> type of the result
 * @param <C> type of renderer context
 */
public interface ContainerRenderer<T extends AbstractRow<?>, R, C extends RendererContext> {

    /**
     * Open a container object by appending suitable prefix to result builder
     */
    void openContainer(@NonNull R resultBuilder, @NonNull C rendererContext, @NonNull List<T> renderedRows, @NonNull String changeCssClass);

    /**
     * Render actual rows
     */
    void renderRows(@NonNull R resultBuilder, @NonNull C rendererContext, @NonNull List<T> renderedRows);

    /**
     * Close container object by appending suitable suffix to result builder
     */
    void closeContainer(@NonNull R resultBuilder, @NonNull C rendererContext, @NonNull List<T> renderedRows);

}
