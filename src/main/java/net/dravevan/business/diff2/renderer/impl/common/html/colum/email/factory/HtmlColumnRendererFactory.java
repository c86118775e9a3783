/*
 * Hands out the email-styled renderers for the number, change-mark and text columns, building a
 * new instance on every call. The renderers keep nothing but static templates, so a fresh instance
 * and a reused one produce the same output.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.colum.email.factory;

import net.dravevan.business.diff2.renderer.column.ColumnRenderer;
import net.dravevan.business.diff2.renderer.column.ColumnRendererFactory;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.colum.email.ChangeMarkColumnRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.colum.email.NumberColumnRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.colum.email.TextColumnRenderer;

public final class HtmlColumnRendererFactory implements ColumnRendererFactory<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    @Override
    public ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> getNumberColumnRenderer() {
        return new NumberColumnRenderer();
    }

    @Override
    public ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> getChangeMarkColumnRenderer() {
        // The renderer returned here decides on each call, from the parent context's change-prefix
        // flag, whether it writes a cell at all.
        return new ChangeMarkColumnRenderer();
    }

    @Override
    public ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> getTextColumnRenderer() {
        // This renderer depends on the parent context for the inline-color flag, the match open
        // tag template and the empty character.
        return new TextColumnRenderer();
    }
}
