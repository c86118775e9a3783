/*
 * Base for split-view rows: it fixes the row type to SplitRowType and passes every constructor
 * argument unchanged to AbstractRow.
 */
package net.dravevan.business.diff2.generator.rows.split;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.AbstractRow;

public abstract class SplitRow extends AbstractRow<SplitRowType> {

    SplitRow(@NonNull SplitRowType rowType, String value, Integer lineNumber, Integer hiddenRowsCount, Integer ignoredRowsCount, boolean ignored) {
        super(rowType, value, lineNumber, hiddenRowsCount, ignoredRowsCount, ignored);
    }

    @Override
    public SplitRowType getRowType() {
        return super.getRowType();
    }
}
