/*
 * Stands in for a run of folded context rows, recording how many were hidden and how many ignored.
 * It has no text or line number.
 */
package net.dravevan.business.diff2.generator.rows.split;

import lombok.NonNull;

public class SeparatorSplitRow extends AbstractSplitRow {

    SeparatorSplitRow(@NonNull Integer hiddenRowsCount, @NonNull Integer ignoredRowsCount) {
        super(SplitRowType.SEPARATOR, null, null, hiddenRowsCount, ignoredRowsCount, false);
    }

    @Override
    public Integer getHiddenRowsCount() {
        return super.getHiddenRowsCount();
    }

    @Override
    public Integer getIgnoredRowsCount() {
        return super.getIgnoredRowsCount();
    }
}
