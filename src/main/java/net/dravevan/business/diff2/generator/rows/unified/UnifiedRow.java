/*
 * Base for unified-view rows: it fixes the row type to UnifiedRowType and stores one line number
 * more than AbstractRow, lineNumberRevised, with the rest of the arguments passed straight to the
 * superclass.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.AbstractRow;

public abstract class UnifiedRow extends AbstractRow<UnifiedRowType> {

    /**
     * Boxed and never checked, so it may be null.
     */
    private final Integer lineNumberRevised;

    UnifiedRow(@NonNull UnifiedRowType rowType, String value, Integer lineNumber, Integer lineNumberRevised, Integer hiddenRowsCount, Integer ignoredRowsCount, boolean ignored) {
        super(rowType, value, lineNumber, hiddenRowsCount, ignoredRowsCount, ignored);
        this.lineNumberRevised = lineNumberRevised;
    }

    @Override
    public UnifiedRowType getRowType() {
        return super.getRowType();
    }

    /**
     * Package-private, so only code in this package can read the second line number.
     */
    Integer getLineNumberRevised() {
        return lineNumberRevised;
    }
}
