/*
 * Row for a line treated as unchanged. It is built with text and a line number on the side that
 * holds the line, or empty as the opposite-side placeholder when an insert or delete counts as
 * common.
 */
package net.dravevan.business.diff2.generator.rows.split;

import lombok.NonNull;

public class CommonSplitRow extends AbstractSplitRow {

    CommonSplitRow(boolean ignored) {
        super(SplitRowType.COMMON, null, null, null, null, ignored);
    }

    CommonSplitRow(@NonNull String value, @NonNull Integer lineNumber, boolean ignored) {
        super(SplitRowType.COMMON, value, lineNumber, null, null, ignored);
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
