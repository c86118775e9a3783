/*
 * Contract for rendering the diff of two source objects, given a context and renderer type, into a
 * result of type R.
 */
package net.dravevan.business.diff2.renderer;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.DiffRendererType;

public interface DiffRenderer<R, S, T extends RendererContext> {

    R render(@NonNull S original, @NonNull S revised, @NonNull T rendererContext, @NonNull DiffRendererType rendererType) throws DiffRendererException;
}
