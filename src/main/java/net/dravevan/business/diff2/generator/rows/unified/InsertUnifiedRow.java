/*
 * A row for a line that exists only in the revised text. It has a revised line number and no
 * original one.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import lombok.NonNull;

public class InsertUnifiedRow extends AbstractUnifiedRow {

    /**
     * The original number is null, so getMaxLineNumber falls back to lineNumberRevised.
     */
    InsertUnifiedRow(@NonNull final String value, @NonNull final Integer lineNumberRevised, final boolean ignored) {
        super(UnifiedRowType.INSERT, value, null, lineNumberRevised, null, null, ignored);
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
    public Integer getLineNumberRevised() {
        return super.getLineNumberRevised();
    }

    @Override
    public boolean isIgnored() {
        return super.isIgnored();
    }
}
