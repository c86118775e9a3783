/*
 * Base for rows of the split layout, typed with SplitRowType, where each row sits on one side and
 * carries at most one line number.
 */
package net.dravevan.business.diff2.generator.rows.split;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.AbstractRow;

public abstract class AbstractSplitRow extends AbstractRow<SplitRowType> {

    AbstractSplitRow(
            @NonNull SplitRowType rowType,
            String value,
            Integer lineNumber,
            Integer hiddenRowsCount,
            Integer ignoredRowsCount,
            boolean ignored) {

        super(rowType, value, lineNumber, hiddenRowsCount, ignoredRowsCount, ignored);
    }

    @Override
    public SplitRowType getRowType() {
        return super.getRowType();
    }

    /**
     * A split row holds at most one line number, so that number is its maximum, or null for rows
     * without one.
     */
    @Override
    public Integer getMaxLineNumber() {
        return getLineNumber();
    }
}
