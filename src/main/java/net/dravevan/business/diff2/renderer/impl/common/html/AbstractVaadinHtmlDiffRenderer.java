/*
 * Builds an HTML diff for a Vaadin view from two values of any type, in unified or split layout as
 * the context's unified flag decides. The converter supplied by the subclass turns each value into
 * text, and HTML is normalized before diffing. Changed spans are wrapped in class-based span tags,
 * and the chosen container renderer writes rows into DiffResultBuilder instances. render also
 * stores the span template on the caller's context.
 */
package net.dravevan.business.diff2.renderer.impl.common.html;

import java.util.function.Function;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.DefaultDiffContext;
import net.dravevan.business.diff2.generator.DiffRendererType;
import net.dravevan.business.diff2.renderer.DefaultDiffRenderer;
import net.dravevan.business.diff2.renderer.DiffRenderer;
import net.dravevan.business.diff2.renderer.DiffRendererException;
import net.dravevan.business.diff2.renderer.RepresentationConverter;
import net.dravevan.business.diff2.renderer.impl.common.html.colum.vaadin.factory.HtmlColumnRendererFactory;
import net.dravevan.business.diff2.renderer.impl.common.html.container.vaadin.SplitContainerRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.container.vaadin.UnifiedContainerRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.split.factory.SplitRowRendererFactory;
import net.dravevan.business.diff2.renderer.impl.common.html.row.unified.factory.UnifiedRowRenderFactory;

public abstract class AbstractVaadinHtmlDiffRenderer<T>
        implements DiffRenderer<HtmlDiff, T, HtmlDiffRendererContext> {

    /**
     * Unlike the email template, styling comes from a CSS class, with the %s placeholder in the
     * class attribute.
     */
    private static final String MATCH_OPEN_TAG_TEMPLATE =
            "<span style=\"display:inline;white-space:normal;\" class=\"%s\">";

    private final RepresentationConverter<T, HtmlDiffRendererContext> representationConverter;

    protected AbstractVaadinHtmlDiffRenderer(
            @NonNull RepresentationConverter<T, HtmlDiffRendererContext> representationConverter) {
        this.representationConverter = representationConverter;
    }

    @Override
    public HtmlDiff render(
            @NonNull T original,
            @NonNull T revised,
            @NonNull HtmlDiffRendererContext context,
            @NonNull DiffRendererType rendererType
    ) throws DiffRendererException {

        // The flag is unboxed directly: true yields the opening template and false the closing
        // span.
        Function<Boolean, String> addTagFunction = f -> f ? MATCH_OPEN_TAG_TEMPLATE : "</span>";
        Function<Boolean, String> removeTagFunction = f -> f ? MATCH_OPEN_TAG_TEMPLATE : "</span>";

        context.setMatchOpenTagTemplate(MATCH_OPEN_TAG_TEMPLATE);

        // Only one of these two is assigned. The unified flag picks the unified container
        // renderer, otherwise the split one is built, and both use the Vaadin column renderer
        // factory.
        UnifiedContainerRenderer unifiedRenderer = null;
        SplitContainerRenderer splitRenderer = null;
        if (context.isUnifiedDiff()) {
            unifiedRenderer =
                    new UnifiedContainerRenderer(() -> new UnifiedRowRenderFactory(new HtmlColumnRendererFactory()));
        } else {
            splitRenderer =
                    new SplitContainerRenderer(() -> new SplitRowRendererFactory(new HtmlColumnRendererFactory()));
        }

        // Both builder suppliers create a DiffResultBuilder. The final lambda reads all three
        // results to fill both the Unified and Split parts of HtmlDiff, and the split part takes
        // its row count from the original side.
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
                (unifiedResult, splitOriginalResult, splitRevisedResult) -> new HtmlDiff(
                        new HtmlDiff.Unified(
                                unifiedResult.getRowsCount(),
                                unifiedResult.getDiffLines()
                        ),
                        new HtmlDiff.Split(
                                splitOriginalResult.getRowsCount(),
                                splitOriginalResult.getDiffLines(),
                                splitRevisedResult.getDiffLines()
                        )
                )
        ).render(original, revised, context, rendererType);
    }
}
