/*
 * Immutable settings for rendering one HTML diff column: the parent diff context, the column index
 * and three colour strings. The parent is exposed only through getParentRendererContext, because
 * Lombok's getter for that field is turned off.
 */
package net.dravevan.business.diff2.renderer.impl.common.html;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.business.diff2.renderer.column.ColumnRendererContext;

@Getter
@Builder
public final class HtmlColumnRendererContext implements ColumnRendererContext<HtmlDiffRendererContext> {

    @NonNull
    @Getter(AccessLevel.NONE)
    private final HtmlDiffRendererContext diffRendererContext;

    private final int columnIndex;

    @NonNull
    private final String backgroundColor;
    @NonNull
    private final String textColor;
    @NonNull
    private final String textBackgroundColor;

    @Override
    public HtmlDiffRendererContext getParentRendererContext() {
        return diffRendererContext;
    }
}
