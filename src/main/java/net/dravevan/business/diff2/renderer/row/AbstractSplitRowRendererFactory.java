package net.dravevan.business.diff2.renderer.row;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.split.AbstractSplitRow;
import net.dravevan.business.diff2.renderer.RendererContext;
import net.dravevan.business.diff2.renderer.column.ColumnRendererContext;
import net.dravevan.business.diff2.renderer.column.ColumnRendererFactory;

/**
 * Abstract factory class
 * <p>
 * Should supply row renderers for all diff row types in the split format
 *
 * @param <R> result type to be returned
 * @param <B> renderer context builder type, stores global render properties and configs
 * @param <C> render context type containing global renderer configs
 * @see RowRendererFactory
 */
public abstract class AbstractSplitRowRendererFactory<R, B extends ColumnRendererContext<C>, C extends RendererContext> implements RowRendererFactory<AbstractSplitRow, R, C> {

    public abstract RowRenderer<AbstractSplitRow, R, C> getInsertRowRenderer();

    public abstract RowRenderer<AbstractSplitRow, R, C> getDeleteRowRenderer();

    public abstract RowRenderer<AbstractSplitRow, R, C> getChangeRowRenderer();

    public abstract RowRenderer<AbstractSplitRow, R, C> getCommonRowRenderer();

    public abstract RowRenderer<AbstractSplitRow, R, C> getSeparatorRowRenderer();

    public abstract RowRenderer<AbstractSplitRow, R, C> getVoidRowRenderer();

    /**
     * Set by the concrete factory's constructor or the public setter. Whatever value is held when
     * getRowRenderer runs, including null, is what the returned renderer receives.
     */
    private ColumnRendererFactory<R, B, C> columnRendererFactory;

    /**
     * Returns a row renderer for a specified diff generator row
     * <p>
     * This is done by mapping the diff row type param to one of the abstract methods
     * Injects the columnRendererFactory to the instantiated row renderer
     * <p>
     * The purpose of this method is to simplify renderer handling outside of the renderer layer
     *
     * @param row simplifies calling the abstract methods, please implement the methods individually
     *            and do not overwrite this method only call super()
     * @return a row renderer for the specified row type
     */
    @Override
    public RowRenderer<AbstractSplitRow, R, C> getRowRenderer(@NonNull AbstractSplitRow row) {

        RowRenderer<AbstractSplitRow, R, C> rowRenderer;

        // Each of the six row types maps to exactly one abstract getter. A row type with no case
        // here throws below and gets no renderer.
        switch (row.getRowType()) {
            case INSERT:
                rowRenderer = getInsertRowRenderer();
                break;
            case DELETE:
                rowRenderer = getDeleteRowRenderer();
                break;
            case CHANGE:
                rowRenderer = getChangeRowRenderer();
                break;
            case COMMON:
                rowRenderer = getCommonRowRenderer();
                break;
            case SEPARATOR:
                rowRenderer = getSeparatorRowRenderer();
                break;
            case VOID:
                rowRenderer = getVoidRowRenderer();
                break;
            // Reached by any row type without a case above, so no renderer is returned for it.
            default:
                throw new IllegalStateException("Unexpected value: " + row.getRowType());
        }

        // inject column render factory to all AbstractRowRenderer instances
        if (rowRenderer instanceof AbstractRowRenderer) {
            // The cast is unchecked because generic arguments are erased. A renderer written for a
            // column context type other than B is not caught here.
            AbstractRowRenderer<AbstractSplitRow, R, B, C> renderer = (AbstractRowRenderer<AbstractSplitRow, R, B, C>) rowRenderer;
            // This runs on every call, so a getter that returned a shared instance would have its
            // factory overwritten each time. Renderers not extending AbstractRowRenderer are
            // returned without a column factory.
            renderer.setColumnRendererFactory(columnRendererFactory);
        }

        return rowRenderer;
    }

    /**
     * Only renderers obtained after this call receive the new factory. Renderers returned earlier
     * keep the one they were given.
     */
    public void setColumnRendererFactory(final ColumnRendererFactory<R, B, C> columnRendererFactory) {
        this.columnRendererFactory = columnRendererFactory;
    }
}
