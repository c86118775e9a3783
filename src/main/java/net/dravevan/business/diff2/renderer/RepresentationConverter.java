package net.dravevan.business.diff2.renderer;

import lombok.NonNull;

/**
 * Since different input should be accepted by the same renderer, we should allow converting
 * between string-able types and the actual diff content
 *
 * @param <T> type to convert
 */
public interface RepresentationConverter<T, C extends RendererContext> {
    /**
     * Conversion of T to a String
     *
     * @param value             to convert
     * @param diffRendererContext arguments that might be needed to do the conversion
     * @return string representation
     * @throws DiffRendererException if an error occurs while rendering
     */
    String convert(@NonNull final T value, @NonNull final C diffRendererContext)
            throws DiffRendererException;
}
