package net.dravevan.business.diff2.generator.rows;

import com.github.difflib.text.DiffRow;

import java.util.List;
import java.util.regex.Pattern;

import lombok.NonNull;

import net.dravevan.business.diff.ContextPosition;
import net.dravevan.business.diff2.generator.DiffContext;

import org.springframework.util.StringUtils;

/**
 * Stateful template. build walks the raw rows once, in order, dispatching by tag, then calls
 * lastRowPostHook so trailing context can be flushed.
 */
public abstract class AbstractRowsBuilder<T extends AbstractRow<?>, C extends DiffContext> {

    /**
     * Builds the DiffRows using the raw diff
     *
     * @param rawDiffRows raw diff result
     */
    public void build(@NonNull List<DiffRow> rawDiffRows, @NonNull C context) {
        // Order matters: subclasses buffer equal rows and flush them when the next difference
        // arrives, so rows must stay in diff order.
        for (final DiffRow rawDiffRow : rawDiffRows) {
            switch (rawDiffRow.getTag()) {
                case INSERT:
                    insert(rawDiffRow, context);
                    break;

                case DELETE:
                    delete(rawDiffRow, context);
                    break;

                case CHANGE:
                    change(rawDiffRow, context);
                    break;

                case EQUAL:
                    equal(rawDiffRow, context);
                    break;

                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + rawDiffRow.getTag());
            }
        }

        // Runs even for an empty input list.
        lastRowPostHook(context);
    }

    /**
     * Substitutes the impl of {@link DiffRow.Tag#INSERT}
     *
     * @param rawDiffRow 'insert' diff
     */
    protected abstract void insert(DiffRow rawDiffRow, C context);

    /**
     * Substitutes the impl of {@link DiffRow.Tag#DELETE}
     *
     * @param rawDiffRow 'delete' diff
     */
    protected abstract void delete(DiffRow rawDiffRow, C context);

    /**
     * Substitutes the impl of {@link DiffRow.Tag#CHANGE}
     *
     * @param rawDiffRow 'change' diff
     */
    protected abstract void change(DiffRow rawDiffRow, C context);

    /**
     * Substitutes the impl of {@link DiffRow.Tag#EQUAL}
     *
     * @param rawDiffRow 'equal' diff
     */
    protected abstract void equal(DiffRow rawDiffRow, C context);

    /**
     * Called after building all raw rows
     * <p>
     * Allows to run one more time to add context rows for implementations
     */
    protected abstract void lastRowPostHook(C context);

    /**
     * Constructs a "separator" row
     *
     * @param hiddenRows  count of hidden rows
     * @param ignoredRows count of ignored rows
     * @return new empty row with hidden rows count
     */
    protected abstract T buildSeparatorRow(int hiddenRows, int ignoredRows);

    /**
     * Checks if line should be treated as common (empty line while empty lines are ignored)
     *
     * @return true - line is treated as common; false - line is processed as a difference
     */
    protected boolean isCommonLine(String line, C context, Pattern whiteSpacePattern) {
        // Both conditions must hold; with empty-line ignoring off, blank lines remain real
        // differences.
        return context.isIgnoreEmptyLines()
                && isEmptyLine(line, whiteSpacePattern);
    }

    /**
     * Checks if line is empty (also including whitespace line)
     *
     * @param line                line to check
     * @param whiteSpacePattern   whitespace check pattern
     * @return true - line is empty; false - not empty
     */
    protected boolean isEmptyLine(String line, Pattern whiteSpacePattern) {
        // Null or "" counts as empty; otherwise the whole line must match the pattern, not just
        // part of it.
        return StringUtils.isEmpty(line)
                || whiteSpacePattern.matcher(line).matches();
    }

    /**
     * Is line should be ignored during diff
     *
     * @param line                line to check
     * @param context             diff context
     * @param whiteSpacePattern   whitespace check pattern
     * @return true - line should be ignored; false - line should be considered
     */
    protected boolean isIgnoredLine(String line, C context, Pattern whiteSpacePattern) {
        // In complete-context mode nothing is ignored, so blank lines are kept as ordinary rows.
        return !context.isBuildCompleteContext() && isCommonLine(line, context, whiteSpacePattern);
    }

    /**
     * Adds context (identical) rows to results list of rows
     * Compact rows when context rows are too large
     * Add separators instead of compacted rows
     *
     * @param finalRows       to field for final rows
     * @param contextRows     list of context rows to add
     * @param diffContext     diff context
     * @param contextPosition position of context rows in diff
     */
    protected void addContextRows(List<T> finalRows, List<T> contextRows,  DiffContext diffContext, ContextPosition contextPosition) {
        if (contextRows.isEmpty()){
            return;
        }

        int contextSize = diffContext.getContextSize();
        // Each kept edge needs contextSize rows, plus 2 so a separator never stands for a single
        // row. Example: contextSize 3 gives 5 for START/END and 8 for BETWEEN; 10 rows BETWEEN
        // keep 3, a separator for 4, then 3.
        int minContextRowsCount = 2 + (ContextPosition.BETWEEN == contextPosition ? (diffContext.getContextSize() * 2) : diffContext.getContextSize());

        if (diffContext.isBuildCompleteContext() || contextRows.size() < minContextRowsCount) {
            finalRows.addAll(contextRows);
        } else {
            switch (contextPosition) {
                // START keeps only the rows nearest the following difference.
                case START:
                    // add separator
                    List<T> separatorRows = contextRows.subList(0, contextRows.size() - contextSize);
                    // Ignored rows are counted apart; hidden counts only the rest, so the two
                    // always sum to the rows the separator replaces.
                    int ignoredRowCount = (int) separatorRows.stream().filter(AbstractRow::isIgnored).count();
                    int hiddenRowsCount = separatorRows.size() - ignoredRowCount;

                    finalRows.add(buildSeparatorRow(hiddenRowsCount, ignoredRowCount));

                    // add last equal rows
                    finalRows.addAll(contextRows.subList(contextRows.size() - contextSize, contextRows.size()));
                    break;

                case BETWEEN:
                    // add first equal rows
                    finalRows.addAll(contextRows.subList(0, contextSize));

                    // add separator
                    separatorRows = contextRows.subList(contextSize, contextRows.size() - contextSize);
                    ignoredRowCount = (int) separatorRows.stream().filter(AbstractRow::isIgnored).count();
                    hiddenRowsCount = separatorRows.size() - ignoredRowCount;

                    finalRows.add(buildSeparatorRow(hiddenRowsCount, ignoredRowCount));

                    // add last equal rows
                    finalRows.addAll(contextRows.subList(contextRows.size() - contextSize, contextRows.size()));
                    break;

                // END keeps only the rows right after the last difference.
                case END:
                    // add first equal rows
                    finalRows.addAll(contextRows.subList(0, contextSize));

                    // add separator
                    separatorRows = contextRows.subList(contextSize, contextRows.size());
                    ignoredRowCount = (int) separatorRows.stream().filter(AbstractRow::isIgnored).count();
                    hiddenRowsCount = separatorRows.size() - ignoredRowCount;

                    finalRows.add(buildSeparatorRow(hiddenRowsCount, ignoredRowCount));
                    break;

                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + contextPosition);
            }
        }

        // The caller's buffer itself is emptied on every normal path, so the next call starts
        // fresh.
        contextRows.clear();
    }
}
