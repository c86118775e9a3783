/*
 * Turns two values into an HtmlDiff, rendering either a unified or a split view depending on
 * context.isUnifiedDiff(). Matched fragments are marked with a CSS class instead of inline
 * colours. As in the email renderer, render first writes its match tag template into the caller's
 * context. It then gives DefaultDiffRenderer the chosen container renderer, with null for the
 * other one, plus a DiffResultBuilder supplier for each result. The combiner builds both
 * HtmlDiff.Unified and HtmlDiff.Split from the three results it receives.
 */
package net.dravevan.business.diff2.renderer.impl.common.html;

import java.util.function.Function;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.DefaultDiffContext;
import net.dravevan.business.diff2.renderer.DefaultDiffRenderer;
import net.dravevan.business.diff2.renderer.DiffRenderer;
import net.dravevan.business.diff2.renderer.DiffRendererException;
import net.dravevan.business.diff2.renderer.RepresentationConverter;
import net.dravevan.business.diff2.renderer.impl.common.html.colum.vaadin.factory.HtmlColumnRendererFactory;
import net.dravevan.business.diff2.renderer.impl.common.html.container.vaadin.SplitContainerRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.container.vaadin.UnifiedContainerRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.split.factory.SplitRowRendererFactory;
import net.dravevan.business.diff2.renderer.impl.common.html.row.unified.factory.UnifiedRowRenderFactory;

public abstract class VaadinHtmlDiffRenderer<T> implements DiffRenderer<HtmlDiff, T, HtmlDiffRendererContext> {

    /**
     * The %s is a CSS class name, and white-space:pre keeps the spaces inside a matched fragment.
     */
    private static final String MATCH_OPEN_TAG_TEMPLATE = "<span style=\"display:inline-block;white-space:pre;\" class=\"%s\">";

    private final RepresentationConverter<T, HtmlDiffRendererContext> representationConverter;

    protected VaadinHtmlDiffRenderer(@NonNull RepresentationConverter<T, HtmlDiffRendererContext> representationConverter) {
        this.representationConverter = representationConverter;
    }

    @Override
    public HtmlDiff render(@NonNull T original, @NonNull T revised, @NonNull HtmlDiffRendererContext context) throws DiffRendererException {
        // Both functions return the same tags: true gives the opening template and false gives the
        // closing span.
        Function<Boolean, String> addTagFunction = f -> f ? MATCH_OPEN_TAG_TEMPLATE : "</span>";
        Function<Boolean, String> removeTagFunction = f -> f ? MATCH_OPEN_TAG_TEMPLATE : "</span>";

        context.setMatchOpenTagTemplate(MATCH_OPEN_TAG_TEMPLATE);

        // Exactly one of the two renderers ends up non-null, and DefaultDiffRenderer receives null
        // for the other view.
        UnifiedContainerRenderer unifiedRenderer = null;
        SplitContainerRenderer splitRenderer = null;
        // Each container gets a supplier, and every call to it builds a new row render factory
        // around a new column factory.
        if (context.isUnifiedDiff())
            unifiedRenderer = new UnifiedContainerRenderer(() -> new UnifiedRowRenderFactory(new HtmlColumnRendererFactory()));
        else
            splitRenderer = new SplitContainerRenderer(() -> new SplitRowRendererFactory(new HtmlColumnRendererFactory()));

        // Context options are read when the supplier runs, not here. Unlike the email renderer,
        // both result-builder slots get DiffResultBuilder::new, and the combiner dereferences all
        // three results.
        return new DefaultDiffRenderer<>(
                representationConverter,
                unifiedRenderer,
                splitRenderer,
                () -> new DefaultDiffContext.Builder()
                        .changeLinesByBlock(context.isChangeLinesByBlock())
                        .ignoreEmptyLines(context.isIgnoreEmptyLines())
                        .contextSize(context.getContextSize())
                        .addTagFunction(addTagFunction)
                        .removeTagFunction(removeTagFunction)
                        .beforeDiffLineNormalizeFunction(HtmlNormalizeFunction.INSTANCE)
                        .build(),
                DiffResultBuilder::new,
                DiffResultBuilder::new,
                (unifiedResult, splitOriginalResult, splitRevisedResult) ->
                        new HtmlDiff(
                                new HtmlDiff.Unified(unifiedResult.getRowsCount(), unifiedResult.getDiffLines()),
                                new HtmlDiff.Split(splitOriginalResult.getRowsCount(), splitOriginalResult.getDiffLines(), splitRevisedResult.getDiffLines()))
        ).render(original, revised, context);
    }
}
