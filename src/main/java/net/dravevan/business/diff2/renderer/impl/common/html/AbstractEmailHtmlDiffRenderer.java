/*
 * Builds an HTML unified diff for email from two values of any type. The converter supplied by the
 * subclass turns each value into text, and HTML is normalized before diffing. Changed spans are
 * wrapped in inline-styled span tags, and the email UnifiedContainerRenderer writes the rows into
 * a DiffResultBuilder. render also stores the span template on the caller's context, so the
 * context is changed as a side effect. The returned HtmlDiff carries only the unified view.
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
import net.dravevan.business.diff2.renderer.impl.common.html.colum.email.factory.HtmlColumnRendererFactory;
import net.dravevan.business.diff2.renderer.impl.common.html.container.email.UnifiedContainerRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.row.unified.factory.UnifiedRowRenderFactory;

public abstract class AbstractEmailHtmlDiffRenderer<T>
        implements DiffRenderer<HtmlDiff, T, HtmlDiffRendererContext> {

    /**
     * The styling is inline rather than class-based, and the %s placeholder in the
     * background-color value is left unfilled here.
     */
    private static final String MATCH_OPEN_TAG_TEMPLATE =
            "<span style=\"display: inline-block;" + " background-color: %s;" + " white-space: pre-wrap !important;"
                    + "word-break: break-word;" + "padding: 2px 0;" + "\">";

    private final RepresentationConverter<T, HtmlDiffRendererContext> representationConverter;

    protected AbstractEmailHtmlDiffRenderer(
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

        // Both functions return the opening template for true and a closing span otherwise, and
        // Boolean.TRUE.equals makes a null flag yield the closing tag.
        Function<Boolean, String> addTagFunction = f -> Boolean.TRUE.equals(f) ? MATCH_OPEN_TAG_TEMPLATE : "</span>";
        Function<Boolean, String> removeTagFunction = f -> Boolean.TRUE.equals(f) ? MATCH_OPEN_TAG_TEMPLATE : "</span>";

        context.setMatchOpenTagTemplate(MATCH_OPEN_TAG_TEMPLATE);

        // With no split renderer and a builder supplier that returns null, only the unified
        // DiffResultBuilder is filled, and HtmlDiff gets null for its split part.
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
                (unifiedResult, splitOriginalResult, splitRevisedResult) -> new HtmlDiff(
                        new HtmlDiff.Unified(
                                unifiedResult.getRowsCount(),
                                unifiedResult.getDiffLines()
                        ),
                        null // split not present
                )
        ).render(original, revised, context, rendererType);
    }
}
