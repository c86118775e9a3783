/*
 * A line shown as common to both sides. Either line number may be null when an inserted or deleted
 * line was classed as common.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import lombok.NonNull;

public class CommonUnifiedRow extends AbstractUnifiedRow {

    /**
     * Hidden and ignored row counts are always null for this type, and the row type is always
     * COMMON.
     */
    CommonUnifiedRow(@NonNull final String value, final Integer lineNumber,
                     final Integer lineNumberRevised, final boolean ignored) {
        super(UnifiedRowType.COMMON, value, lineNumber, lineNumberRevised, null, null, ignored);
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

    /**
     * Made public here so callers outside the package can read the revised number.
     */
    @Override
    public Integer getLineNumberRevised() {
        return super.getLineNumberRevised();
    }

    @Override
    public boolean isIgnored() {
        return super.isIgnored();
    }
}
