/*
 * Builds an HTML table for email that shows a unified diff of two texts, with two line-number
 * columns and a text column. unifiedDiffTable gets DiffRow objects from AbstractOldDiffGenerator
 * and walks them once. On the way it numbers original and revised lines, buffers equal and ignored
 * rows as context, and, when changeLinesByBlock is set, holds the halves of CHANGE rows as pending
 * delete and insert blocks. Each flush puts pending change blocks ahead of buffered context.
 * addContextRows then collapses long context runs into a separator row, and buildDefaultTable
 * sizes the number columns, has every row render into a shared RenderContext, and wraps the result
 * in table tags.
 */
package net.dravevan.business.diff.email;

import com.github.difflib.algorithm.DiffException;
import com.github.difflib.text.DiffRow;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.diff.AbstractOldDiffGenerator;
import net.dravevan.business.diff.ColumnType;
import net.dravevan.business.diff.ContextPosition;
import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.diff.TableType;

@Slf4j
public class EmailDiffRenderer {

    /**
     * Mutates the caller's context by forcing the table type and the change prefix. All three
     * arguments must be non-null, since generateDiffRows rejects null strings. The method returns
     * an empty string when no row ends up in finalRows.
     */
    public static String unifiedDiffTable(String origBackup, String revBackup, DiffContext context) throws DiffException {
        // Two number columns match the two NumberCol cells built for every row below, so separator
        // rows get the same count through getNumberColumnCount.
        context.setTableType(TableType.DOUBLE_NUMBER_COLUMN);
        context.setChangePrefixed(true);

        List<DiffRow> diffRows = AbstractOldDiffGenerator.generateDiffRows(origBackup, revBackup,
                EmailTableUtils.ADD_TAG_INLINE, EmailTableUtils.REMOVE_TAG_INLINE);

        // Both counters are 1-based. EQUAL and CHANGE rows advance both, DELETE advances only the
        // original side and INSERT only the revised side, so ignored rows still use up their line
        // numbers.
        int origRowNumber = 1;
        int revRowNumber = 1;

        // finalRows is the output order. contextRows holds unchanged or ignored rows until the
        // next visible row, or the end, decides how many survive. The two block lists hold the
        // halves of pending CHANGE rows.
        LinkedList<Row> finalRows = new LinkedList<>();
        LinkedList<Row> contextRows = new LinkedList<>();
        LinkedList<Row> removedBlockRows = new LinkedList<>();
        LinkedList<Row> insertedBlockRows = new LinkedList<>();

        for (DiffRow diffRow : diffRows) {
            // This stays START until something has been flushed into finalRows, so only leading
            // context is trimmed at its top.
            ContextPosition contextPosition = finalRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;

            switch (diffRow.getTag()) {
                case EQUAL:
                    // Flushing here makes finalRows non-empty, so context buffered after a leading
                    // change block is later trimmed as BETWEEN instead of START.
                    if (context.isChangeLinesByBlock()) {
                        // adding change blocks for correct line ordering
                        addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                    }
                    // Equal rows take the revised text. Under the whitespace-ignoring diff, this
                    // text can differ from the old line in whitespace.
                    ColumnType colType = ColumnType.COMMON;
                    // adding equal rows to context
                    contextRows.add(SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .number(origRowNumber++)
                                    .build())
                            .column(NumberCol.builder()
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build());
                    // Equal rows never reach finalRows directly; only addContextRows moves them.
                    break;

                case DELETE:
                    boolean ignoredRow = false;
                    ColumnType ct = ColumnType.DELETE;
                    // With ignoreEmptyLines set, a deleted line that is null, empty or wholly
                    // matches the whitespace pattern is shown as COMMON. It is marked ignored only
                    // when context filtering is on, so with contextSize 0 it still renders as a
                    // visible row.
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getOldLine(), EmailTableUtils.REMOVE_TAG_WHITESPACE_PATTERN_INLINE)) {
                        ct = ColumnType.COMMON;
                        if (!context.renderAllRows()) {
                            ignoredRow = true;
                        }
                    }
                    SimpleRow currentRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .number(origRowNumber++)
                                    .build())
                            .column(NumberCol.builder()
                                    .number(null)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(ct)
                                    .text(diffRow.getOldLine())
                                    .build())
                            .build();

                    // An ignored deletion joins the context buffer without flushing, so a
                    // blank-line removal does not split a context run. If hidden, it counts toward
                    // the separator's ignoredRowCount.
                    if (ignoredRow) {
                        contextRows.add(currentRow);
                        break;
                    }

                    // Pending change rows must precede the context that followed them.
                    if (context.isChangeLinesByBlock()) {
                        // adding change blocks for correct line ordering
                        addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                    }

                    // Context gathered since the last visible row is trimmed and emitted before
                    // this row, using the position sampled at the top of the loop.
                    addContextRows(finalRows, contextRows, context, contextPosition);

                    finalRows.add(currentRow);
                    break;

                case INSERT:
                    boolean ignoredRow2 = false;
                    // ct is the variable declared in the DELETE case; switch cases share one
                    // scope, so it is only reassigned here.
                    ct = ColumnType.INSERT;
                    // Mirrors the DELETE case, but checks the revised line against the insert-tag
                    // whitespace pattern and advances only revRowNumber.
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getNewLine(), EmailTableUtils.ADD_TAG_WHITESPACE_PATTERN_INLINE)) {
                        ct = ColumnType.COMMON;
                        if (!context.renderAllRows()) {
                            ignoredRow2 = true;
                        }
                    }
                    SimpleRow currentRow2 = SimpleRow.builder()
                            .ignored(ignoredRow2)
                            .column(NumberCol.builder()
                                    .number(null)
                                    .build())
                            .column(NumberCol.builder()
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(ct)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build();

                    if (ignoredRow2) {
                        contextRows.add(currentRow2);
                        break;
                    }

                    if (context.isChangeLinesByBlock()) {
                        // adding change blocks for correct line ordering
                        addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                    }

                    addContextRows(finalRows, contextRows, context, contextPosition);

                    finalRows.add(currentRow2);
                    break;

                // Buffered context is flushed, and the pending change block only ahead of it.
                // Changes c1 and c2 in a row render as -c1, -c2, +c1, +c2.
                case CHANGE:
                    // Consecutive CHANGE rows with no context between them keep filling one block.
                    // Once context is buffered, the block is flushed first, and the position is
                    // recomputed because that flush may have made finalRows non-empty.
                    if (context.isChangeLinesByBlock() && !contextRows.isEmpty()) {
                        addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                        contextPosition = finalRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;
                    }
                    // Does nothing when no context is buffered.
                    addContextRows(finalRows, contextRows, context, contextPosition);
                    // Each change yields a deletion numbered only on the original side and an
                    // insertion numbered only on the revised side. Blank changed lines are never
                    // marked ignored.
                    SimpleRow removedRow = SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .number(origRowNumber++)
                                    .build())
                            .column(NumberCol.builder()
                                    .number(null)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(ColumnType.DELETE)
                                    .text(diffRow.getOldLine())
                                    .build())
                            .build();
                    SimpleRow insertedRow = SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .number(null)
                                    .build())
                            .column(NumberCol.builder()
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(ColumnType.INSERT)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build();

                    // Without block mode the halves are interleaved, so c1 and c2 render as -c1,
                    // +c1, -c2, +c2.
                    if (context.isChangeLinesByBlock()) {
                        removedBlockRows.add(removedRow);
                        insertedBlockRows.add(insertedRow);
                    } else {
                        finalRows.add(removedRow);
                        finalRows.add(insertedRow);
                    }
                    break;

                default:
                    // Guards against any tag other than the four handled above.
                    throw new UnsupportedOperationException("Unsupported operation for value: " + diffRow.getTag());
            }
        }

        if (context.isChangeLinesByBlock()) {
            // A trailing change block must land before the trailing context.
            addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
        }

        // With filtering on and no visible row emitted, the trailing context is dropped entirely.
        // Identical inputs with contextSize 3 therefore leave finalRows empty and produce an empty
        // string. With renderAllRows, every row is kept.
        if (context.renderAllRows() || !finalRows.isEmpty()) {
            addContextRows(finalRows, contextRows, context, ContextPosition.END);
        }

        return buildDefaultTable(finalRows, RenderContext.from(context));
    }

    /**
     * Adds all deletions, then all insertions, and clears both lists so the next block starts
     * fresh. When both lists are empty this is a no-op.
     */
    private static void addChangeBlockRows(LinkedList<Row> finalRows, LinkedList<Row> deletedBlockRows, LinkedList<Row> insertedBlockRows) {
        finalRows.addAll(deletedBlockRows);
        finalRows.addAll(insertedBlockRows);
        deletedBlockRows.clear();
        insertedBlockRows.clear();
    }

    /**
     * Null or empty counts as empty. Otherwise the whole string must match the pattern, because
     * matches() is used and not find().
     */
    private static boolean isEmpty(String s, Pattern TAG_PATTERN) {
        if (Objects.isNull(s) || s.isEmpty()) {
            return true;
        } else return TAG_PATTERN.matcher(s).matches();
    }

    /**
     * Adds one blank NumberCol per number column ahead of the separator, so the separator lines up
     * with the text column.
     */
    private static SimpleRow buildSeparatorRow(int numColCount, SeparatorCol separatorCol) {
        SimpleRow.SimpleRowBuilder builder = SimpleRow.builder();
        for (int i = 0; i < numColCount; i++) {
            builder.column(NumberCol.builder()
                    .build());
        }

        return builder.column(separatorCol)
                .build();
    }

    /**
     * With contextSize k, the minimum run is 2 + k at START or END and 2 + 2k BETWEEN, so a
     * separator always hides at least two rows. For k = 3, BETWEEN, and 10 buffered rows: the
     * minimum is 8, rows 0 to 2 are kept, a separator covers rows 3 to 6, and rows 7 to 9 are
     * kept.
     */
    private static void addContextRows(LinkedList<Row> finalRows, LinkedList<Row> contextRows, DiffContext diffContext, ContextPosition contextPosition) {
        if (contextRows.isEmpty()) {
            return;
        }

        int contextSize = diffContext.getContextSize();
        int minContextRowsCount = 2 + ((ContextPosition.BETWEEN == contextPosition)
                ? (diffContext.getContextSize() * 2)
                : diffContext.getContextSize());

        // Runs shorter than the minimum, or any run when renderAllRows is true, are copied whole
        // at the else branch.
        if (!diffContext.renderAllRows() && contextRows.size() >= minContextRowsCount) {
            switch (contextPosition) {
                case START:
                    // These are subList views over contextRows and must be consumed before the
                    // clear at the end.
                    List<Row> separatorRows = contextRows.subList(0, contextRows.size() - contextSize);
                    // Ignored rows are reported apart from plain hidden rows. For example, 5
                    // hidden rows with 2 ignored give hiddenRowCount 3 and ignoredRowCount 2.
                    int ignoredRowCount = (int) separatorRows.stream()
                            .filter(Row::isIgnored)
                            .count();
                    finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(),
                            SeparatorCol.builder()
                                    .hiddenRowCount(separatorRows.size() - ignoredRowCount)
                                    .ignoredRowCount(ignoredRowCount)
                                    .build()));
                    // START keeps the last k rows, the ones next to the first visible change.
                    finalRows.addAll(contextRows.subList(contextRows.size() - contextSize, contextRows.size()));
                    break;

                case BETWEEN:
                    // BETWEEN keeps the k rows after the previous change and the k rows before the
                    // next one.
                    finalRows.addAll(contextRows.subList(0, contextSize));
                    separatorRows = contextRows.subList(contextSize, contextRows.size() - contextSize);
                    ignoredRowCount = (int) separatorRows.stream()
                            .filter(Row::isIgnored)
                            .count();
                    finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(),
                            SeparatorCol.builder()
                                    .hiddenRowCount(separatorRows.size() - ignoredRowCount)
                                    .ignoredRowCount(ignoredRowCount)
                                    .build()));
                    finalRows.addAll(contextRows.subList(contextRows.size() - contextSize, contextRows.size()));
                    break;

                case END:
                    // END keeps the first k rows after the last change and puts nothing after the
                    // separator.
                    finalRows.addAll(contextRows.subList(0, contextSize));
                    separatorRows = contextRows.subList(contextSize, contextRows.size());
                    ignoredRowCount = (int) separatorRows.stream()
                            .filter(Row::isIgnored)
                            .count();
                    finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(),
                            SeparatorCol.builder()
                                    .hiddenRowCount(separatorRows.size() - ignoredRowCount)
                                    .ignoredRowCount(ignoredRowCount)
                                    .build()));
                    break;

                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + contextPosition);
            }
        } else {
            finalRows.addAll(contextRows);
        }

        // Clearing comes after every view has been copied into finalRows; this empties the buffer
        // for the next run.
        contextRows.clear();
    }

    private static String buildDefaultTable(List<Row> rows, RenderContext context) {
        // An empty row list yields an empty string rather than an empty table.
        if (rows.isEmpty()) {
            return "";
        }

        // Width steps by the number of table rows, separators included, not by the largest line
        // number. For example, 150 rows give 60, doubled to 120 for two number columns.
        float numColWidth = (rows.size() < 10)
                ? 20f
                : (rows.size() < 100)
                ? 40f
                : (rows.size() < 1000)
                ? 60f
                : 80f;
        float totalNumColWidth = TableType.SINGLE_NUMBER_COLUMN == context.getTableType()
                ? numColWidth
                : numColWidth * 2f;

        // The width is stored before any row renders, so rows can use it.
        context.setColumnWidth(totalNumColWidth);

        // The table body is read from the context only after every row has rendered into it.
        for (Row row : rows) {
            row.render(context);
        }

        StringBuilder sb = new StringBuilder();

        // The rendered rows go between the opening and closing table tags.
        EmailTableUtils.openTableTag(sb);

        sb.append(context.getTextColumnsBuilder());

        EmailTableUtils.closeTableTag(sb);

        return sb.toString();
    }
}
