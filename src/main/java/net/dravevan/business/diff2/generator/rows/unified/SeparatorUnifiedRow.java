/*
 * A row holding no text that stands in for skipped rows, carrying how many were hidden and how
 * many ignored.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import lombok.NonNull;

public class SeparatorUnifiedRow extends AbstractUnifiedRow {

    /**
     * Value and both line numbers are null, so getMaxLineNumber returns -1. The row is never
     * marked ignored.
     */
    SeparatorUnifiedRow(@NonNull final Integer hiddenRowsCount, @NonNull final Integer ignoredRowsCount) {
        super(UnifiedRowType.SEPARATOR, null, null, null, hiddenRowsCount, ignoredRowsCount, false);
    }

    @Override
    public UnifiedRowType getRowType() {
        return super.getRowType();
    }

    @Override
    public Integer getHiddenRowsCount() {
        return super.getHiddenRowsCount();
    }

    @Override
    public Integer getIgnoredRowsCount() {
        return super.getIgnoredRowsCount();
    }

    /**
     * Prints only the two counts, because a separator has no value or line numbers.
     */
    @Override
    public String toString() {
        return "SeparatorUnifiedRow{" +
                "hiddenRowsCount=" + this.getHiddenRowsCount() +
                ", ignoredRowsCount=" + this.getIgnoredRowsCount() +
                "}";
    }
}
