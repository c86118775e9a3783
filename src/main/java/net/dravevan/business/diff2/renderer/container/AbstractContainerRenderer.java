/*
 * Base for container renderers that hand each row to a row renderer chosen by a factory, and that
 * work out how wide the line-number column should be.
 */
package net.dravevan.business.diff2.renderer.container;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.AbstractRow;
import net.dravevan.business.diff2.renderer.RendererContext;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

public abstract class AbstractContainerRenderer<T extends AbstractRow<?>, R, C extends RendererContext> implements ContainerRenderer<T, R, C> {

    private Supplier<RowRendererFactory<T, R, C>> supplier;

    protected AbstractContainerRenderer(@NonNull Supplier<RowRendererFactory<T, R, C>> supplier) {
        this.supplier = supplier;
    }

    /**
     * The factory is fetched from the supplier on every call, which includes the null check and
     * once for each row inside renderRows.
     */
    protected RowRendererFactory<T, R, C> getRowRendererFactory() {
        return supplier.get();
    }

    @Override
    public void renderRows(R resultBuilder, C rendererContext, List<T> rows) {
        if (Objects.nonNull(getRowRendererFactory())) {
            rows.forEach(row -> getRowRendererFactory()
                    .getRowRenderer(row)
                    .render(row, resultBuilder, rendererContext)
            );
        } else {
            throw new IllegalStateException("Rows renderer factory is not provided");
        }

    }

    /**
     * Gets max column width given in rem for numbers
     * @return float as max column
     * width in rem
     */
    public float determineNumberColumnWidth(Collection<T> rows) {
        int maxLineNumber = 0;

        for (AbstractRow<?> row : rows) {
            Integer rowMaxLineNumber = row.getMaxLineNumber();
            if (rowMaxLineNumber != null && rowMaxLineNumber > maxLineNumber) {
                maxLineNumber = rowMaxLineNumber;
            }
        }

        // Width is 2 rem plus 0.5 rem for every digit after the first in the largest line number:
        // 1234 has four digits, giving 2 + 3 × 0.5 = 3.5, while no rows or only null numbers leave
        // the maximum at 0, one digit, giving 2.
        int lineNumberCharCount = String.valueOf(maxLineNumber).length();

        float numberColumnWidth = 2F;

        for (int x = 1; x <= lineNumberCharCount; x++) {
            numberColumnWidth += (x == 1 ? 0F : 0.5F);
        }

        return numberColumnWidth;
    }
}
