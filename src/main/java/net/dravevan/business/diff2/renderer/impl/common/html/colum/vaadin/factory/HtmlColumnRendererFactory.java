/*
 * Supplies the HTML renderers for the three column kinds of a diff row: numbers, change marks and
 * text. All are typed to the same result builder and context pair, so a diff renderer can request
 * each column kind here without knowing the concrete classes.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.colum.vaadin.factory;

import net.dravevan.business.diff2.renderer.column.ColumnRenderer;
import net.dravevan.business.diff2.renderer.column.ColumnRendererFactory;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.colum.vaadin.ChangeMarkColumnRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.colum.vaadin.NumberColumnRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.colum.vaadin.TextColumnRenderer;

/**
 * Each getter builds a new renderer on every call rather than sharing one. The number and text
 * renderers keep no fields, so callers may hold, reuse or discard those instances freely.
 */
public final class HtmlColumnRendererFactory implements ColumnRendererFactory<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {
    @Override
    public ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> getNumberColumnRenderer() {
        return new NumberColumnRenderer();
    }

    @Override
    public ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> getChangeMarkColumnRenderer() {
        return new ChangeMarkColumnRenderer();
    }

    @Override
    public ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> getTextColumnRenderer() {
        return new TextColumnRenderer();
    }
}
