/*
 * Original-side row for a removed line, paired with a placeholder on the revised side. Lombok's
 * check throws NullPointerException on a null text or line number.
 */
package net.dravevan.business.diff2.generator.rows.split;

import lombok.NonNull;

public class DeleteSplitRow extends AbstractSplitRow {

    DeleteSplitRow(@NonNull String value, @NonNull Integer lineNumber, boolean ignored) {
        super(SplitRowType.DELETE, value, lineNumber, null, null, ignored);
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
