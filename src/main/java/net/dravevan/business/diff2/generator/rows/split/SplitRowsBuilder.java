/*
 * Turns raw diff rows into two aligned lists, one per side, and both grow in pairs. Equal and
 * ignored lines wait in per-side context buffers. Each visible difference first flushes these
 * buffers through addContextRows, which may fold long runs into a separator, and then appends its
 * own pair. Each side's line counter advances only for rows carrying real text. Nothing resets the
 * state, so a second build appends to the first one's results.
 */
package net.dravevan.business.diff2.generator.rows.split;

import static net.dravevan.business.diff.ContextPosition.BETWEEN;
import static net.dravevan.business.diff.ContextPosition.END;
import static net.dravevan.business.diff.ContextPosition.START;

import com.github.difflib.text.DiffRow;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.dravevan.business.diff.ContextPosition;
import net.dravevan.business.diff2.generator.DiffContext;
import net.dravevan.business.diff2.generator.rows.AbstractRowsBuilder;

public final class SplitRowsBuilder extends AbstractRowsBuilder<AbstractSplitRow, DiffContext> {

    // Original (left) side
    private int originalRowNumber = 1;
    private List<AbstractSplitRow> finalOriginalRows = new LinkedList<>();
    /**
     * Original-side rows waiting for the next difference or the final hook, which decides whether
     * they are shown or folded.
     */
    private List<AbstractSplitRow> originalContextRows = new LinkedList<>();

    // Revised (right) side
    private int revisedRowNumber = 1;
    private List<AbstractSplitRow> finalRevisedRows = new LinkedList<>();
    private List<AbstractSplitRow> revisedContextRows = new LinkedList<>();

    // ------------------------------------------------------------------------------------------------------------- //
    // Getters

    public List<AbstractSplitRow> getOriginal() {
        return Collections.unmodifiableList(finalOriginalRows);
    }

    public List<AbstractSplitRow> getRevised() {
        return Collections.unmodifiableList(finalRevisedRows);
    }

    // ------------------------------------------------------------------------------------------------------------- //
    // Build

    @Override
    protected void insert(DiffRow rawDiffRow, DiffContext context) {
        // An added line that is empty or matches the add-tag whitespace pattern counts as common
        // when empty lines are ignored. It is also ignored unless complete context is requested.
        boolean isCommon = isCommonLine(rawDiffRow.getNewLine(), context, context.getAddTagWhitespacePattern());
        boolean isIgnored = isIgnoredLine(rawDiffRow.getNewLine(), context, context.getAddTagWhitespacePattern());

        // The original side has no line here, so it gets a placeholder without a line number: an
        // empty common row or a void gap.
        AbstractSplitRow originalRow = isCommon ? new CommonSplitRow(isIgnored) : new VoidSplitRow(isIgnored);
        AbstractSplitRow revisedRow = isCommon
                ? new CommonSplitRow(rawDiffRow.getNewLine(), revisedRowNumber++, isIgnored)
                : new InsertSplitRow(rawDiffRow.getNewLine(), revisedRowNumber++, isIgnored);

        // Ignored lines are buffered like equal lines and may be folded. Any other line is a
        // difference and first flushes the buffered context.
        if (isIgnored) {
            originalContextRows.add(originalRow);
            revisedContextRows.add(revisedRow);
        } else {
            // An empty output means the buffered rows lead the file, so only their last
            // context-size rows are kept.
            ContextPosition contextPosition = finalOriginalRows.isEmpty() ? START : BETWEEN;
            // With context size 3, ten buffered rows between differences reach the minimum of 2 +
            // 3*2 = 8. They become 3 shown rows, a separator hiding 4, and 3 shown rows.
            addContextRows(finalOriginalRows, originalContextRows, context, contextPosition);
            addContextRows(finalRevisedRows, revisedContextRows, context, contextPosition);

            finalOriginalRows.add(originalRow);
            finalRevisedRows.add(revisedRow);
        }
    }

    @Override
    protected void delete(DiffRow rawDiffRow, DiffContext context) {
        boolean isCommon = isCommonLine(rawDiffRow.getOldLine(), context, context.getRemoveTagWhitespacePattern());
        boolean isIgnored = isIgnoredLine(rawDiffRow.getOldLine(), context, context.getRemoveTagWhitespacePattern());

        // Mirrors insert: the removed line takes the next original number, and the revised side
        // gets the placeholder.
        AbstractSplitRow originalRow = isCommon
                ? new CommonSplitRow(rawDiffRow.getOldLine(), originalRowNumber++, isIgnored)
                : new DeleteSplitRow(rawDiffRow.getOldLine(), originalRowNumber++, isIgnored);
        AbstractSplitRow revisedRow = isCommon ? new CommonSplitRow(isIgnored) : new VoidSplitRow(isIgnored);

        if (isIgnored) {
            originalContextRows.add(originalRow);
            revisedContextRows.add(revisedRow);
        } else {
            ContextPosition contextPosition = finalOriginalRows.isEmpty() ? START : BETWEEN;
            addContextRows(finalOriginalRows, originalContextRows, context, contextPosition);
            addContextRows(finalRevisedRows, revisedContextRows, context, contextPosition);

            finalOriginalRows.add(originalRow);
            finalRevisedRows.add(revisedRow);
        }
    }

    @Override
    protected void change(DiffRow rawDiffRow, DiffContext context) {
        // A change is never folded or ignored, so context is flushed unconditionally before both
        // sides get numbered change rows.
        ContextPosition contextPosition = finalOriginalRows.isEmpty() ? START : BETWEEN;
        addContextRows(finalOriginalRows, originalContextRows, context, contextPosition);
        addContextRows(finalRevisedRows, revisedContextRows, context, contextPosition);

        AbstractSplitRow originalRow = new ChangeSplitRow(rawDiffRow.getOldLine(), originalRowNumber++);
        AbstractSplitRow revisedRow = new ChangeSplitRow(rawDiffRow.getNewLine(), revisedRowNumber++);

        finalOriginalRows.add(originalRow);
        finalRevisedRows.add(revisedRow);
    }

    @Override
    protected void equal(DiffRow rawDiffRow, DiffContext context) {
        // Equal rows are always common and never ignored
        AbstractSplitRow originalRow = new CommonSplitRow(rawDiffRow.getOldLine(), originalRowNumber++, false);
        // Equal rows are only buffered here. They are placed when a later difference or the final
        // hook flushes them.
        AbstractSplitRow revisedRow = new CommonSplitRow(rawDiffRow.getNewLine(), revisedRowNumber++, false);

        originalContextRows.add(originalRow);
        revisedContextRows.add(revisedRow);
    }

    @Override
    protected void lastRowPostHook(DiffContext context) {
        // If no difference was placed, the buffers are never flushed, so identical inputs give
        // empty outputs. With context size 3 and ten trailing rows, END keeps 3 and a separator
        // hides 7.
        if (!finalOriginalRows.isEmpty() && !finalRevisedRows.isEmpty()) {
            addContextRows(finalOriginalRows, originalContextRows, context, END);
            addContextRows(finalRevisedRows, revisedContextRows, context, END);
        }
    }

    @Override
    protected AbstractSplitRow buildSeparatorRow(int hiddenRows, int ignoredRows) {
        return new SeparatorSplitRow(hiddenRows, ignoredRows);
    }
}
