/*
 * Blank gap on one side that aligns the other side's inserted or deleted line.
 */
package net.dravevan.business.diff2.generator.rows.split;

public class VoidSplitRow extends AbstractSplitRow {

    VoidSplitRow(boolean ignored) {
        super(SplitRowType.VOID, null, null, null, null, ignored);
    }

    @Override
    public boolean isIgnored() {
        return super.isIgnored();
    }
}
