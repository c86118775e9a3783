/*
 * Contract for writing output into a caller-supplied StringBuilder, given a render context.
 */
package net.dravevan.business.diff.vaadin;

import lombok.NonNull;

interface VaadinRenderer {

    void render(@NonNull StringBuilder sb, @NonNull RenderContext context);
}
