/*
 * Revised-side row for an added line, paired with a placeholder on the original side. Text and
 * line number are required, and Lombok's check throws NullPointerException when either is null.
 */
package net.dravevan.business.diff2.generator.rows.split;

import lombok.NonNull;

public class InsertSplitRow extends AbstractSplitRow {

    InsertSplitRow(@NonNull String value, @NonNull Integer lineNumber, boolean ignored) {
        super(SplitRowType.INSERT, value, lineNumber, null, null, ignored);
    }

    @Override
    public SplitRowType getRowType() {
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
