package net.dravevan.business.diff2.renderer.row;

import net.dravevan.business.diff2.generator.rows.AbstractRow;
import net.dravevan.business.diff2.renderer.RendererContext;
import net.dravevan.business.diff2.renderer.column.ColumnRendererContext;
import net.dravevan.business.diff2.renderer.column.ColumnRendererFactory;

/**
 * Abstraction for all row renderers
 *
 * @param <U> generator row type to be rendered
 * @param <R> result type to be returned
 * @param <B> renderer context builder type, stores global render properties and configs
 * @param <C> render context type containing global renderer configs
 * @see RowRenderer
 */
public abstract class AbstractRowRenderer<U extends AbstractRow<?>, R, B extends ColumnRendererContext<C>, C extends RendererContext> implements RowRenderer<U, R, C> {

    /**
     * Stays null until a row renderer factory injects it. A renderer created directly with new has
     * no column factory.
     */
    private ColumnRendererFactory<R, B, C> columnRendererFactory;

    /**
     * Returns null for a renderer that was not obtained through getRowRenderer of a row renderer
     * factory.
     */
    protected ColumnRendererFactory<R, B, C> getColumnRendererFactory() {
        return columnRendererFactory;
    }

    /**
     * Sets the factory for producing the column renderers for each column in the row
     * <p>
     * Expected to be set externally by the row factory
     *
     * @param columnRendererFactory factory for the column renderers
     */
    void setColumnRendererFactory(final ColumnRendererFactory<R, B, C> columnRendererFactory) {
        // This is package-private, so only the row renderer factories in this package can set it.
        // Each call replaces the previous factory.
        this.columnRendererFactory = columnRendererFactory;
    }

}
