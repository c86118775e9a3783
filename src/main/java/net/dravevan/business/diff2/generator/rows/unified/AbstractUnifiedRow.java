/*
 * Base for every unified-diff row type. It adds a revised-side line number to the row data held by
 * AbstractRow, and it fixes the row type to UnifiedRowType.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.AbstractRow;

public abstract class AbstractUnifiedRow extends AbstractRow<UnifiedRowType> {

    private final Integer lineNumberRevised;

    AbstractUnifiedRow(@NonNull final UnifiedRowType rowType, final String value, final Integer lineNumber,
                       final Integer lineNumberRevised, final Integer hiddenRowsCount,
                       final Integer ignoredRowsCount, final boolean ignored) {
        super(rowType, value, lineNumber, hiddenRowsCount, ignoredRowsCount, ignored);
        this.lineNumberRevised = lineNumberRevised;
    }

    @Override
    public UnifiedRowType getRowType() {
        return super.getRowType();
    }

    /**
     * Gives the larger of the two line numbers, or whichever one is set, or -1 if neither is set.
     * For example, original 7 and revised 9 give 9, and a row with no numbers at all, such as a
     * separator, gives -1.
     */
    @Override
    public Integer getMaxLineNumber() {
        Integer lineNumber = this.getLineNumber();
        Integer lineNumberRevised = this.getLineNumberRevised();

        if (lineNumber != null && lineNumberRevised != null) {
            return Math.max(lineNumber, lineNumberRevised);
        } else if (lineNumber != null) {
            return lineNumber;
        } else if (lineNumberRevised != null) {
            return lineNumberRevised;
        }

        return -1;
    }

    /**
     * Package-private here. Only the subclasses that carry a revised number override it as public.
     */
    Integer getLineNumberRevised() {
        return this.lineNumberRevised;
    }

}
