/*
 * Turns a sequence of raw DiffRow entries into one flat list of unified rows, with one override
 * for each kind of raw row plus a final hook. Two counters number the lines on each side as rows
 * are consumed. Equal rows and ignored rows wait in a context buffer until the next visible change
 * or the end, then go through addContextRows. In block mode, changed pairs are held back so that a
 * run of changes comes out as all its deletions followed by all its insertions.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import com.github.difflib.text.DiffRow;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.dravevan.business.diff.ContextPosition;
import net.dravevan.business.diff2.generator.DiffContext;
import net.dravevan.business.diff2.generator.rows.AbstractRowsBuilder;

public final class UnifiedRowsBuilder extends AbstractRowsBuilder<AbstractUnifiedRow, DiffContext> {

    /**
     * Both counters are 1-based. Insert advances only the revised counter, delete only the
     * original one, and change and equal advance both.
     */
    private int originalRowNumber;
    private int revisedRowNumber;

    /**
     * The output list. contextRows holds pending common and ignored rows, and the two block lists
     * hold a pending run of changes.
     */
    private List<AbstractUnifiedRow> finalRows;
    private List<AbstractUnifiedRow> contextRows;
    private List<AbstractUnifiedRow> removedBlockRows;
    private List<AbstractUnifiedRow> insertedBlockRows;

    public UnifiedRowsBuilder() {
        this.originalRowNumber = 1;
        this.revisedRowNumber = 1;

        this.finalRows = new LinkedList<>();
        this.contextRows = new LinkedList<>();
        this.removedBlockRows = new LinkedList<>();
        this.insertedBlockRows = new LinkedList<>();
    }

    /**
     * Returns a read-only view of the list, not a copy, so rows added later show through it.
     */
    public List<AbstractUnifiedRow> getUnified() {
        return Collections.unmodifiableList(this.finalRows);
    }

    @Override
    protected void insert(final DiffRow rawDiffRow, final DiffContext context) {
        // Insert lines are classified by their new text using the add-tag whitespace pattern. A
        // common one keeps only its revised number.
        final boolean isCommon = isCommonLine(rawDiffRow.getNewLine(),
                context, context.getAddTagWhitespacePattern());

        final boolean isIgnored = isIgnoredLine(rawDiffRow.getNewLine(),
                context, context.getAddTagWhitespacePattern());

        final AbstractUnifiedRow row = isCommon ?
                new CommonUnifiedRow(rawDiffRow.getNewLine(), null, this.revisedRowNumber++, isIgnored) :
                new InsertUnifiedRow(rawDiffRow.getNewLine(), this.revisedRowNumber++, isIgnored);

        // Ignored rows join the context buffer instead of being emitted. Any pending change block
        // is flushed first, so it comes before this row and its context.
        if (isIgnored) {
            this.contextRows.add(row);
        } else {
            if (context.isChangeLinesByBlock()) {
                this.addChangeBlockRows(this.finalRows, this.removedBlockRows, this.insertedBlockRows);
            }

            // The position is START only while nothing has been emitted yet.
            final ContextPosition contextPosition = this.finalRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;
            this.addContextRows(this.finalRows, this.contextRows, context, contextPosition);
            this.finalRows.add(row);
        }
    }

    @Override
    protected void delete(final DiffRow rawDiffRow, final DiffContext context) {
        // Mirrors insert, but uses the old text, the remove-tag pattern and the original counter.
        final boolean isCommon = isCommonLine(rawDiffRow.getOldLine(),
                context, context.getRemoveTagWhitespacePattern());

        final boolean isIgnored = isIgnoredLine(rawDiffRow.getOldLine(),
                context, context.getRemoveTagWhitespacePattern());

        final AbstractUnifiedRow row = isCommon ?
                new CommonUnifiedRow(rawDiffRow.getOldLine(), this.originalRowNumber++, null, isIgnored) :
                new DeleteUnifiedRow(rawDiffRow.getOldLine(), this.originalRowNumber++, isIgnored);

        if (isIgnored) {
            this.contextRows.add(row);
        } else {
            if (context.isChangeLinesByBlock()) {
                this.addChangeBlockRows(this.finalRows, this.removedBlockRows, this.insertedBlockRows);
            }

            final ContextPosition contextPosition = this.finalRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;
            this.addContextRows(this.finalRows, this.contextRows, context, contextPosition);
            this.finalRows.add(row);
        }
    }

    @Override
    protected void change(final DiffRow rawDiffRow, final DiffContext context) {
        // Pending context is emitted before the pair. With changes A to A2 and B to B2, block mode
        // gives -A -B +A2 +B2 once flushed, and row mode gives -A +A2 -B +B2.
        final ContextPosition contextPosition = this.finalRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;
        this.addContextRows(this.finalRows, this.contextRows, context, contextPosition);

        final AbstractUnifiedRow removedRow = new DeleteUnifiedRow(rawDiffRow.getOldLine(), this.originalRowNumber++, false);
        final AbstractUnifiedRow insertedRow = new InsertUnifiedRow(rawDiffRow.getNewLine(), this.revisedRowNumber++, false);

        if (context.isChangeLinesByBlock()) {
            this.removedBlockRows.add(removedRow);
            this.insertedBlockRows.add(insertedRow);
        } else {
            this.finalRows.add(removedRow);
            this.finalRows.add(insertedRow);
        }
    }

    @Override
    protected void equal(final DiffRow rawDiffRow, final DiffContext context) {
        // An equal row ends a run of changes, so the pending block is flushed before the row is
        // buffered as context.
        if (context.isChangeLinesByBlock()) {
            this.addChangeBlockRows(this.finalRows, this.removedBlockRows, this.insertedBlockRows);
        }

        final AbstractUnifiedRow row = new CommonUnifiedRow(rawDiffRow.getNewLine(),
                this.originalRowNumber++, this.revisedRowNumber++, false);

        this.contextRows.add(row);
    }

    @Override
    protected void lastRowPostHook(final DiffContext context) {
        // Flushes any block left over at the end. In complete-context mode every buffered row is
        // appended. Otherwise trailing context is added only if something was emitted, so a diff
        // with no visible changes stays empty.
        if (context.isChangeLinesByBlock()) {
            this.addChangeBlockRows(this.finalRows, this.removedBlockRows, this.insertedBlockRows);
        }

        if (context.isBuildCompleteContext()) {
            this.finalRows.addAll(this.contextRows);
        } else if (!this.finalRows.isEmpty()) {
            this.addContextRows(this.finalRows, this.contextRows, context, ContextPosition.END);
        }
    }

    @Override
    protected AbstractUnifiedRow buildSeparatorRow(final int hiddenRowsCount, final int ignoredRowsCount) {
        return new SeparatorUnifiedRow(hiddenRowsCount, ignoredRowsCount);
    }

    /**
     * Writes deletions before insertions, then clears both lists so no row is emitted twice. It
     * does nothing when both lists are empty.
     */
    private void addChangeBlockRows(final List<AbstractUnifiedRow> finalRows,
                                    final List<AbstractUnifiedRow> deletedBlockRows,
                                    final List<AbstractUnifiedRow> insertedBlockRows) {
        finalRows.addAll(deletedBlockRows);
        finalRows.addAll(insertedBlockRows);
        deletedBlockRows.clear();
        insertedBlockRows.clear();
    }

}
