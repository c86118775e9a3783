/*
 * Row for a line that differs on both sides. Text and line number are required, and the row is
 * never ignored.
 */
package net.dravevan.business.diff2.generator.rows.split;

import lombok.NonNull;

public class ChangeSplitRow extends AbstractSplitRow {

    ChangeSplitRow(@NonNull String value, @NonNull Integer lineNumber) {
        super(SplitRowType.CHANGE, value, lineNumber, null, null, false);
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    @Override
    public Integer getLineNumber() {
        return super.getLineNumber();
    }
}
