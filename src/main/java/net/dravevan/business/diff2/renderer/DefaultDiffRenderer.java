/*
 * Turns two source objects into a rendered diff. Both are converted to strings, a diff is
 * generated from those strings, and its rows are written into container results that an aggregator
 * combines into the final value. The unified renderer fills one result. The split renderer fills
 * two separate results, one for the original column and one for the revised column. Each container
 * is built in the fixed order open, render rows, close, and which outputs get filled depends on
 * which renderers were given at construction.
 */
package net.dravevan.business.diff2.renderer;

import java.util.Objects;
import java.util.function.Supplier;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.DefaultDiffContext;
import net.dravevan.business.diff2.generator.DefaultDiffGenerator;
import net.dravevan.business.diff2.generator.Diff;
import net.dravevan.business.diff2.generator.DiffGeneratorException;
import net.dravevan.business.diff2.generator.DiffRendererType;
import net.dravevan.business.diff2.generator.rows.split.AbstractSplitRow;
import net.dravevan.business.diff2.generator.rows.unified.AbstractUnifiedRow;
import net.dravevan.business.diff2.renderer.container.ContainerRenderer;

/**
 * R is the aggregated result, S the split container result, U the unified container result, T the
 * source object being compared and C the renderer context.
 */
public final class DefaultDiffRenderer<R, S, U, T, C extends RendererContext> implements DiffRenderer<R, T, C> {

    private final RepresentationConverter<T, C> representationConverter;
    private final ContainerRenderer<AbstractUnifiedRow, U, C> unifiedRenderer;
    private final ContainerRenderer<AbstractSplitRow, S, C> splitRenderer;
    /**
     * Queried once per render call, so each diff generation receives whatever context the supplier
     * hands out at that moment.
     */
    private final Supplier<DefaultDiffContext> contextSupplier;

    private final Supplier<S> emptySplitContainerResultSupplier;
    private final Supplier<U> emptyUnifiedContainerResultSupplier;
    private final ResultsAggregator<R, S, U> resultsAggregator;

    public DefaultDiffRenderer(
            @NonNull RepresentationConverter<T, C> representationConverter,
            ContainerRenderer<AbstractUnifiedRow, U, C> unifiedRenderer,
            ContainerRenderer<AbstractSplitRow, S, C> splitRenderer,
            @NonNull Supplier<DefaultDiffContext> contextSupplier,
            Supplier<S> emptySplitContainerResultSupplier,
            Supplier<U> emptyUnifiedContainerResultSupplier,
            @NonNull ResultsAggregator<R, S, U> resultsAggregator) {
        // These checks run only when assertions are enabled; with neither container renderer
        // present, render simply passes the untouched results to the aggregator.
        assert unifiedRenderer != null || splitRenderer != null : "At least one container renderer must be provided";
        assert emptySplitContainerResultSupplier != null || emptyUnifiedContainerResultSupplier != null : "At least one container result supplier must be provided";

        this.emptySplitContainerResultSupplier = emptySplitContainerResultSupplier;
        this.emptyUnifiedContainerResultSupplier = emptyUnifiedContainerResultSupplier;
        this.resultsAggregator = resultsAggregator;
        this.representationConverter = representationConverter;
        this.unifiedRenderer = unifiedRenderer;
        this.splitRenderer = splitRenderer;

        this.contextSupplier = contextSupplier;
    }

    @Override
    public R render(@NonNull T original, @NonNull T revised, @NonNull C rendererContext, @NonNull DiffRendererType rendererType) throws DiffRendererException {
        // Conversion happens outside the try block, so a DiffRendererException thrown by the
        // converter propagates as is rather than being rewrapped.
        final String originalConverted = this.representationConverter.convert(original, rendererContext);
        final String revisedConverted = this.representationConverter.convert(revised, rendererContext);

        // All three results are created up front, so the aggregator always receives them even when
        // their renderer is absent; an unused one stays empty, or null when its supplier is absent.
        final U unifiedResult = Objects.nonNull(this.emptyUnifiedContainerResultSupplier) ? this.emptyUnifiedContainerResultSupplier.get() : null;
        final S splitOriginalResult = Objects.nonNull(this.emptySplitContainerResultSupplier) ? this.emptySplitContainerResultSupplier.get() : null;
        // Two separate supplier calls are made so the original and revised columns each get their
        // own container, as long as the supplier returns a new object per call.
        final S splitRevisedResult = Objects.nonNull(this.emptySplitContainerResultSupplier) ? this.emptySplitContainerResultSupplier.get() : null;

        try {
            // The generator works on the converted strings and the requested renderer type; a
            // DiffGeneratorException from it is caught below.
            final Diff diff = DefaultDiffGenerator.INSTANCE.diff(this.contextSupplier.get(), originalConverted, revisedConverted, rendererType);

            if (Objects.nonNull(this.unifiedRenderer)) {
                // The last argument is the identifier for the opened container, and it differs for
                // the unified, split original and split revised tables.
                this.unifiedRenderer.openContainer(unifiedResult, rendererContext, diff.getUnified().getRows(), "backup-diff-widget-unified-table-id");
                this.unifiedRenderer.renderRows(unifiedResult, rendererContext, diff.getUnified().getRows());
                this.unifiedRenderer.closeContainer(unifiedResult, rendererContext, diff.getUnified().getRows());
            }

            if (Objects.nonNull(this.splitRenderer)) {
                // The same split renderer is used twice, first over the original-side rows and
                // then over the revised-side rows, each time with its own result object.
                this.splitRenderer.openContainer(splitOriginalResult, rendererContext, diff.getSplit().getOriginal(), "backup-diff-widget-split-table-original-id");
                this.splitRenderer.renderRows(splitOriginalResult, rendererContext, diff.getSplit().getOriginal());
                this.splitRenderer.closeContainer(splitOriginalResult, rendererContext, diff.getSplit().getOriginal());

                this.splitRenderer.openContainer(splitRevisedResult, rendererContext, diff.getSplit().getRevised(), "backup-diff-widget-split-table-revised-id");
                this.splitRenderer.renderRows(splitRevisedResult, rendererContext, diff.getSplit().getRevised());
                this.splitRenderer.closeContainer(splitRevisedResult, rendererContext, diff.getSplit().getRevised());
            }

            return this.resultsAggregator.aggregate(unifiedResult, splitOriginalResult, splitRevisedResult);
        } catch (DiffGeneratorException e) {
            // The generator's message is reused and its exception kept as the cause, so callers of
            // render handle a DiffRendererException.
            throw new DiffRendererException(e.getMessage(), e);
        }
    }
}
