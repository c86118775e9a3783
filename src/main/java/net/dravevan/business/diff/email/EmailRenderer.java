/*
 * Contract for parts that render themselves into a shared render context.
 */
package net.dravevan.business.diff.email;

import lombok.NonNull;

interface EmailRenderer {

    void render(@NonNull RenderContext context);
}
