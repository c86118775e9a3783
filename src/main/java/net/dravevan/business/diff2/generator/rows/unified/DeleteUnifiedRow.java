/*
 * A row for a line that exists only in the original text. It has an original line number and no
 * revised one.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import lombok.NonNull;

public class DeleteUnifiedRow extends AbstractUnifiedRow {

    /**
     * Revised number, hidden count and ignored count are passed as null, so getMaxLineNumber
     * returns the original line number.
     */
    DeleteUnifiedRow(@NonNull final String value, @NonNull final Integer lineNumber, final boolean ignored) {
        super(UnifiedRowType.DELETE, value, lineNumber, null, null, null, ignored);
    }

    @Override
    public UnifiedRowType getRowType() {
        return super.getRowType();
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    @Override
    public Integer getLineNumber() {
        return super.getLineNumber();
    }

    @Override
    public boolean isIgnored() {
        return super.isIgnored();
    }
}
