/*
 * Turns two values into an HtmlDiff that holds only a unified view, styled with inline CSS and no
 * CSS classes. render writes the match tag template into the caller's context, then hands all the
 * work to a new DefaultDiffRenderer. That renderer gets this class's converter, a unified
 * container renderer built on the email column factory, no split renderer, and a combiner that
 * leaves HtmlDiff's split part null.
 */
package net.dravevan.business.diff2.renderer.impl.common.html;

import java.util.function.Function;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.DefaultDiffContext;
import net.dravevan.business.diff2.renderer.DefaultDiffRenderer;
import net.dravevan.business.diff2.renderer.DiffRenderer;
import net.dravevan.business.diff2.renderer.DiffRendererException;
import net.dravevan.business.diff2.renderer.RepresentationConverter;
import net.dravevan.business.diff2.renderer.impl.common.html.colum.email.factory.HtmlColumnRendererFactory;
import net.dravevan.business.diff2.renderer.impl.common.html.container.email.UnifiedContainerRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.unified.factory.UnifiedRowRenderFactory;

public abstract class EmailHtmlDiffRenderer<T> implements DiffRenderer<HtmlDiff, T, HtmlDiffRendererContext> {

    /**
     * The %s placeholder takes a background-color value, so the template has to be formatted
     * before it can serve as a real opening tag.
     */
    private static final String MATCH_OPEN_TAG_TEMPLATE = "<span style=\"display: inline-block; " +
            "background-color: %s; " +
            "white-space: pre-wrap !important;" +
            "word-break: break-word;" +
            "padding: 2px 0;\">";

    private final RepresentationConverter<T, HtmlDiffRendererContext> representationConverter;

    protected EmailHtmlDiffRenderer(@NonNull RepresentationConverter<T, HtmlDiffRendererContext> representationConverter) {
        this.representationConverter = representationConverter;
    }

    @Override
    public HtmlDiff render(@NonNull T original, @NonNull T revised, @NonNull HtmlDiffRendererContext context) throws DiffRendererException {
        // true gives the opening template and false gives "</span>". The add and remove functions
        // are the same here, so inserted and removed fragments get the same tag shape.
        Function<Boolean, String> addTagFunction = f -> f ? MATCH_OPEN_TAG_TEMPLATE : "</span>";
        Function<Boolean, String> removeTagFunction = f -> f ? MATCH_OPEN_TAG_TEMPLATE : "</span>";

        // This must come before the final render call, which gets this same context object. It
        // replaces any template the caller had set.
        context.setMatchOpenTagTemplate(MATCH_OPEN_TAG_TEMPLATE);

        // The context supplier reads the caller's flags each time it is called. The split renderer
        // is null, one result-builder supplier returns null, and the combiner reads only
        // unifiedResult.
        return new DefaultDiffRenderer<>(
                representationConverter,
                new UnifiedContainerRenderer(() -> new UnifiedRowRenderFactory(new HtmlColumnRendererFactory())),
                null,
                () -> new DefaultDiffContext.Builder()
                        .changeLinesByBlock(context.isChangeLinesByBlock())
                        .ignoreEmptyLines(context.isIgnoreEmptyLines())
                        .contextSize(context.getContextSize())
                        .addTagFunction(addTagFunction)
                        .removeTagFunction(removeTagFunction)
                        .beforeDiffLineNormalizeFunction(HtmlNormalizeFunction.INSTANCE)
                        .build(),
                () -> null,
                DiffResultBuilder::new,
                (unifiedResult, splitOriginalResult, splitRevisedResult) ->
                        new HtmlDiff(
                                new HtmlDiff.Unified(unifiedResult.getRowsCount(), unifiedResult.getDiffLines()),
                                null)
        ).render(original, revised, context);
    }
}
