/*
 * Builds HTML tables that show a line diff between two texts, and a list of search hits within one
 * text. Two diff layouts come from the same diff rows: a side-by-side pair with one number column
 * each, and a unified table with original and revised number columns. Both walk the rows once,
 * buffer unchanged or ignored lines as context, and collapse long context runs into separator rows
 * through addContextRows. The search path splits the text into matching and non-matching
 * fragments, regroups them into numbered lines and collapses non-matching runs by the same
 * threshold. Every table is finished by buildTable, and the diff methods write the table type and
 * prefix flag into the caller's DiffContext first, so that context is changed as a side effect.
 */
package net.dravevan.business.diff.vaadin;

import com.github.difflib.algorithm.DiffException;
import com.github.difflib.text.DiffRow;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.processor.text.TextFragment;
import net.dravevan.business.diff.AbstractOldDiffGenerator;
import net.dravevan.business.diff.ColumnType;
import net.dravevan.business.diff.ContextPosition;
import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.diff.TableType;
import net.dravevan.common.ui.Tuple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only static members; every row list is local to a call, so calls share nothing but the constant
 * patterns and tag generators.
 */
public class VaadinDiffRenderer {

    private static final Logger log = LoggerFactory.getLogger(VaadinDiffRenderer.class);

    /**
     * Match a removal or addition span whose content is only whitespace. Both repeat the exact
     * opening markup produced by REMOVE_TAG and ADD_TAG, so a change to the markup in one place
     * must be made in the other, or isEmpty stops recognising blank changed lines.
     */
    private static final Pattern REMOVE_TAG_WHITESPACE_PATTERN = Pattern.compile("<span style=\"display:inline-block;white-space:normal;\" class=\"diff-table-text-remove-background-color\">\\s*</span>");
    private static final Pattern ADD_TAG_WHITESPACE_PATTERN = Pattern.compile("<span style=\"display:inline-block;white-space:normal;\" class=\"diff-table-text-add-background-color\">\\s*</span>");

    /**
     * Tag generator handed to the diff generator: true yields the opening span of a removal
     * highlight, false the closing tag.
     */
    private static final Function<Boolean, String> REMOVE_TAG = f -> f
            ? "<span style=\"display:inline-block;white-space:normal;\" class=\"diff-table-text-remove-background-color\">"
            : "</span>";
    /**
     * Same as REMOVE_TAG for additions, using the add highlight class.
     */
    private static final Function<Boolean, String> ADD_TAG = f -> f
            ? "<span style=\"display:inline-block;white-space:normal;\" class=\"diff-table-text-add-background-color\">"
            : "</span>";

    /**
     * Match only the highlight class name, so CHANGE rows in the split table can swap it for the
     * change color class and keep the rest of each span.
     */
    private static final Pattern BACKUP_TABLE_BG_COLOR_TEXT_ADD_PATTERN = Pattern.compile("diff-table-text-add-background-color");
    private static final Pattern BACKUP_TABLE_BG_COLOR_TEXT_REMOVE_PATTERN = Pattern.compile("diff-table-text-remove-background-color");

    /**
     * Not instantiable; every entry point is static.
     */
    private VaadinDiffRenderer() {

    }

    /**
     * Produces the row-wise diff with highlight spans from the two tag generators; the whitespace
     * patterns and the class-name patterns above rely on exactly this markup.
     */
    private static List<DiffRow> getDiffRows(String orig, String rev) throws DiffException {
        return AbstractOldDiffGenerator.generateDiffRows(orig, rev, ADD_TAG, REMOVE_TAG);
    }

    /**
     * Split diff table into two based on the {@link DiffRow} rows inside
     *
     * @param origBackup the original backup content
     * @param revBackup  the revised backup content
     * @param context    context config
     * @return tuple of two diff tables
     * @throws DiffException when diff cannot be executed
     */
    public static Tuple<String, String> splitDiffTable(String origBackup, String revBackup, DiffContext context) throws DiffException {
        // Written into the caller's context before any row is built, so the text columns, which
        // hold this context, and RenderContext.from at the end both see these settings.
        context.setTableType(TableType.SINGLE_NUMBER_COLUMN);
        context.setChangePrefixed(false);

        // The counters advance independently: an insertion numbers only the revised side, a
        // deletion only the original, and a change or an equal line numbers both.
        int origRowNumber = 1;
        int revRowNumber = 1;

        // Each side has an output list and a context buffer. Every branch adds one row to each
        // buffer or to each output list, and addContextRows trims two equal-sized buffers alike,
        // so both tables always hold the same number of rows and stay aligned line for line.
        LinkedList<Row> finalOrigRows = new LinkedList<>();
        LinkedList<Row> origContextRows = new LinkedList<>();
        LinkedList<Row> finalRevRows = new LinkedList<>();
        LinkedList<Row> revContextRows = new LinkedList<>();

        for (DiffRow diffRow : getDiffRows(origBackup, revBackup)) {
            // Context before the first emitted change is START and is trimmed only at its head;
            // later runs are BETWEEN. Both positions read finalOrigRows, which is enough because
            // the two output lists grow in step.
            ContextPosition origContextPosition = finalOrigRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;
            ContextPosition revContextPosition = finalOrigRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;

            switch (diffRow.getTag()) {
                case INSERT:
                    ColumnType colType = ColumnType.INSERT;
                    ColumnType counterRowColType = ColumnType.VOID;
                    boolean ignoredRow = false;
                    // With ignoreEmptyLines, an inserted line that is empty or only a
                    // whitespace-filled add span is shown as common on both sides; unless all rows
                    // are rendered it is also marked ignored and handled like context rather than
                    // as a change.
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getNewLine(), ADD_TAG_WHITESPACE_PATTERN)) {
                        colType = ColumnType.COMMON;
                        counterRowColType = ColumnType.COMMON;
                        if (!context.renderAllRows()) ignoredRow = true;
                    }

                    SimpleRow revRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build();
                    // Placeholder on the original side that keeps the two tables row-aligned; its
                    // null number leaves the cell blank and is skipped when buildTable looks for
                    // the widest number.
                    SimpleRow origRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .number(null).build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(counterRowColType)
                                    .build())
                            .build();

                    // An ignored row does not flush context, so a run of equal and blank lines
                    // stays together and can collapse as one block, with the blank ones reported
                    // through the separator's ignored count.
                    if (ignoredRow) {
                        origContextRows.add(origRow);
                        revContextRows.add(revRow);
                        continue;
                    }

                    // Pending context is written ahead of the change, trimmed to the configured
                    // size.
                    addContextRows(finalOrigRows, origContextRows, context, origContextPosition);
                    addContextRows(finalRevRows, revContextRows, context, revContextPosition);

                    finalOrigRows.add(origRow);
                    finalRevRows.add(revRow);
                    break;
                case DELETE:
                    colType = ColumnType.DELETE;
                    counterRowColType = ColumnType.VOID;
                    ignoredRow = false;
                    // Mirror of the insertion case for a blank removed line.
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getOldLine(), REMOVE_TAG_WHITESPACE_PATTERN)) {
                        colType = ColumnType.COMMON;
                        counterRowColType = ColumnType.COMMON;
                        if (!context.renderAllRows()) ignoredRow = true;
                    }

                    origRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getOldLine())
                                    .build())
                            .build();
                    // Placeholder on the revised side, with no line number.
                    revRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(null).build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(counterRowColType)
                                    .build())
                            .build();

                    if (ignoredRow) {
                        origContextRows.add(origRow);
                        revContextRows.add(revRow);
                        continue;
                    }

                    addContextRows(finalOrigRows, origContextRows, context, origContextPosition);
                    addContextRows(finalRevRows, revContextRows, context, revContextPosition);

                    finalOrigRows.add(origRow);
                    finalRevRows.add(revRow);

                    break;
                case CHANGE:
                    // A changed line is never ignored, so pending context is always flushed before
                    // it.
                    addContextRows(finalOrigRows, origContextRows, context, origContextPosition);
                    addContextRows(finalRevRows, revContextRows, context, revContextPosition);

                    // The old text keeps its removal spans, but their class is renamed to the
                    // change color so both halves of a changed line share one highlight.
                    SimpleRow removedRow = SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(ColumnType.CHANGE)
                                    .text(BACKUP_TABLE_BG_COLOR_TEXT_REMOVE_PATTERN.matcher(diffRow.getOldLine()).replaceAll("diff-table-text-change-color"))
                                    .build())
                            .build();

                    SimpleRow insertedRow = SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(ColumnType.CHANGE)
                                    .text(BACKUP_TABLE_BG_COLOR_TEXT_ADD_PATTERN.matcher(diffRow.getNewLine()).replaceAll("diff-table-text-change-color"))
                                    .build())
                            .build();

                    finalOrigRows.add(removedRow);
                    finalRevRows.add(insertedRow);
                    break;
                case EQUAL:
                    // Equal lines are only buffered; whether they appear in full, trimmed or
                    // behind a separator is decided when the next change or the end flushes them.
                    colType = ColumnType.COMMON;

                    origContextRows.add(SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getOldLine())
                                    .build())
                            .build());
                    revContextRows.add(SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build());
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + diffRow.getTag());
            }
        }

        // Trailing context is flushed as END only once a change was emitted. With no emitted
        // change, including when every difference was ignored, the buffered rows are dropped and
        // both tables come out as empty strings.
        if (!finalOrigRows.isEmpty() && !finalRevRows.isEmpty()) {
            addContextRows(finalOrigRows, origContextRows, context, ContextPosition.END);
            addContextRows(finalRevRows, revContextRows, context, ContextPosition.END);
        }

        // buildTable stores the column width on this shared object before rendering its rows, so
        // each table is rendered with the width from its own largest line number.
        RenderContext renderContext = RenderContext.from(context);
        return new Tuple<>(buildTable(finalOrigRows, renderContext), buildTable(finalRevRows, renderContext));
    }

    /**
     * Compare two entities and build a unified diff table from the result, based on config in {@link DiffContext}
     *
     * @param origBackup the original backup content
     * @param revBackup  the revised backup content
     * @param context    context config
     * @return diff table string
     * @throws DiffException when diff cannot be executed
     */
    public static String unifiedDiffTable(String origBackup, String revBackup, DiffContext context) throws DiffException {
        // Unified layout: one table with an original and a revised number column, with change
        // prefixes switched on.
        context.setTableType(TableType.DOUBLE_NUMBER_COLUMN);
        context.setChangePrefixed(true);

        int origRowNumber = 1;
        int revRowNumber = 1;

        // finalRows is the output and contextRows buffers equal and ignored lines; the two block
        // lists collect the halves of consecutive CHANGE rows when changes are grouped by block.
        LinkedList<Row> finalRows = new LinkedList<>();
        LinkedList<Row> contextRows = new LinkedList<>();

        LinkedList<Row> removedBlockRows = new LinkedList<>();
        LinkedList<Row> insertedBlockRows = new LinkedList<>();

        for (DiffRow diffRow : getDiffRows(origBackup, revBackup)) {
            // START means nothing has been emitted yet, so leading context is trimmed only from
            // the top.
            ContextPosition contextPosition = finalRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;

            switch (diffRow.getTag()) {
                case INSERT:
                    boolean ignoredRow = false;
                    ColumnType colType = ColumnType.INSERT;
                    // A blank inserted line is shown as common and, unless all rows are rendered,
                    // ignored and buffered as context.
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getNewLine(), ADD_TAG_WHITESPACE_PATTERN)) {
                        colType = ColumnType.COMMON;
                        if (!context.renderAllRows()) ignoredRow = true;
                    }

                    SimpleRow currentRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(null).build())
                            .column(NumberCol.builder()
                                    .colIndex(1)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build();

                    // An ignored row leaves a pending change block in place; the block is written
                    // once a non-ignored row arrives, ahead of the ignored rows buffered after it.
                    if (ignoredRow) {
                        contextRows.add(currentRow);
                        continue;
                    }

                    // Any context buffered now came after the pending block, because an EQUAL row
                    // writes the block before it buffers, so the block goes out first.
                    if (context.isChangeLinesByBlock()) addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);

                    addContextRows(finalRows, contextRows, context, contextPosition);
                    finalRows.add(currentRow);
                    break;
                case DELETE:
                    ignoredRow = false;
                    colType = ColumnType.DELETE;
                    // Same treatment for a blank removed line.
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getOldLine(), REMOVE_TAG_WHITESPACE_PATTERN)) {
                        colType = ColumnType.COMMON;
                        if (!context.renderAllRows()) ignoredRow = true;
                    }

                    currentRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(NumberCol.builder()
                                    .colIndex(1)
                                    .number(null).build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getOldLine())
                                    .build())
                            .build();

                    if (ignoredRow) {
                        contextRows.add(currentRow);
                        continue;
                    }

                    if (context.isChangeLinesByBlock()) addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);

                    addContextRows(finalRows, contextRows, context, contextPosition);
                    finalRows.add(currentRow);
                    break;
                case CHANGE:
                    // Context is flushed before the removed and inserted pair, whether they are
                    // emitted now or buffered as a block. Pending rows here are ignored rows that
                    // followed a buffered block, so that block is written ahead of them.
                    if (context.isChangeLinesByBlock() && !contextRows.isEmpty()) {
                        addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                        // Writing the block may have made finalRows non-empty, so the position is
                        // recomputed; with the stale START value the pending rows would keep only
                        // their tail.
                        contextPosition = finalRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;
                    }
                    addContextRows(finalRows, contextRows, context, contextPosition);

                    // A CHANGE row becomes two rows: the old line as a deletion numbered only in
                    // the original column, then the new line as an insertion numbered only in the
                    // revised column.
                    SimpleRow removedRow = SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(NumberCol.builder()
                                    .colIndex(1)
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
                                    .colIndex(0)
                                    .number(null)
                                    .build())
                            .column(NumberCol.builder()
                                    .colIndex(1)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(ColumnType.INSERT)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build();

                    // In block mode consecutive changes are gathered so all removed lines print
                    // before all inserted ones. Example: changes a to A and b to B print -a, -b,
                    // +A, +B in block mode and -a, +A, -b, +B otherwise.
                    if (context.isChangeLinesByBlock()) {
                        removedBlockRows.add(removedRow);
                        insertedBlockRows.add(insertedRow);
                    } else {
                        finalRows.add(removedRow);
                        finalRows.add(insertedRow);
                    }
                    break;
                case EQUAL:
                    // An equal line ends any run of changes, so the pending block is written
                    // before the line is buffered.
                    if (context.isChangeLinesByBlock()) addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);

                    colType = ColumnType.COMMON;
                    // Both counters advance, and the revised text is shown.
                    contextRows.add(SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(NumberCol.builder()
                                    .colIndex(1)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build());
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + diffRow.getTag());
            }
        }

        // A change block at the very end has no following row to flush it.
        if (context.isChangeLinesByBlock()) {
            addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
        }

        // With renderAllRows the remaining context is appended whole, even when nothing else was
        // emitted, so identical inputs still give a full table. Otherwise trailing context is
        // trimmed as END, or dropped when no row was emitted.
        if (context.renderAllRows()) {
            finalRows.addAll(contextRows);
        } else {
            if (!finalRows.isEmpty()) {
                addContextRows(finalRows, contextRows, context, ContextPosition.END);
            }
        }

        return buildTable(finalRows, RenderContext.from(context));
    }

    /**
     * Appends every buffered removed row and then every inserted row, then empties both buffers so
     * the next block starts fresh; with empty buffers nothing changes.
     */
    private static void addChangeBlockRows(LinkedList<Row> finalRows, LinkedList<Row> deletedBlockRows, LinkedList<Row> insertedBlockRows) {
        finalRows.addAll(deletedBlockRows);
        finalRows.addAll(insertedBlockRows);
        deletedBlockRows.clear();
        insertedBlockRows.clear();
    }

    /**
     * True for null, the empty string, or a string that is wholly one highlight span holding only
     * whitespace. matches() needs the whole string to fit, so a blank span next to other text does
     * not count.
     */
    private static boolean isEmpty(String string, Pattern TAG_PATTERN) {
        boolean isEmpty = Objects.isNull(string) || string.isEmpty();

        if (!isEmpty) {
            isEmpty = TAG_PATTERN.matcher(string).matches();
        }

        return isEmpty;
    }

    /**
     * Builds numColCount blank number cells, indices 0 upward, followed by the separator cell in
     * the place of the text column.
     */
    private static SimpleRow buildSeparatorRow(int numColCount, SeparatorCol separatorCol) {
        SimpleRow.SimpleRowBuilder builder = SimpleRow.builder();
        for (int i = 0; i < numColCount; i++) {
            builder.column(NumberCol.builder().colIndex(i).build());
        }
        return builder.column(separatorCol).build();
    }

    /**
     * Moves buffered context into the output, keeping contextSize rows next to each neighbouring
     * change and putting a separator in place of the rest. It always empties the buffer, which the
     * callers reuse for the next run.
     */
    private static void addContextRows(LinkedList<Row> finalRows, LinkedList<Row> contextRows, DiffContext diffContext, ContextPosition contextPosition) {
        if (contextRows.isEmpty()) return;

        final int contextSize = diffContext.getContextSize();
        // A separator is used only if it hides at least two rows. Example with contextSize 3:
        // BETWEEN needs 8 rows, so 7 are shown whole and 8 give 3 rows, a separator for 2, and 3
        // rows. START and END need 5.
        int minContextRowsCount = 2 + (ContextPosition.BETWEEN == contextPosition ? diffContext.getContextSize() * 2 : diffContext.getContextSize());

        if (diffContext.renderAllRows() || contextRows.size() < minContextRowsCount) {
            finalRows.addAll(contextRows);
        } else {

            switch (contextPosition) {
                case START:
                    // At the start only the rows just before the first change are kept; everything
                    // above them goes behind the separator.
                    List<Row> separatorRows = contextRows.subList(0, contextRows.size() - contextSize);
                    int ignoredRowCount = (int) separatorRows.stream().filter(Row::isIgnored).count();
                    // hiddenRowCount leaves out ignored rows, which are counted in ignoredRowCount
                    // instead, so the separator can report the two kinds apart.
                    finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(), SeparatorCol.builder().hiddenRowCount(separatorRows.size() - ignoredRowCount).ignoredRowCount(ignoredRowCount).build()));
                    finalRows.addAll(contextRows.subList(contextRows.size() - contextSize, contextRows.size()));
                    break;
                case BETWEEN:
                    finalRows.addAll(contextRows.subList(0, contextSize));
                    separatorRows = contextRows.subList(contextSize, contextRows.size() - contextSize);
                    ignoredRowCount = (int) separatorRows.stream().filter(Row::isIgnored).count();
                    finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(), SeparatorCol.builder().hiddenRowCount(separatorRows.size() - ignoredRowCount).ignoredRowCount(ignoredRowCount).build()));
                    finalRows.addAll(contextRows.subList(contextRows.size() - contextSize, contextRows.size()));
                    break;
                case END:
                    // At the end only the rows just after the last change are kept.
                    finalRows.addAll(contextRows.subList(0, contextSize));
                    separatorRows = contextRows.subList(contextSize, contextRows.size());
                    ignoredRowCount = (int) separatorRows.stream().filter(Row::isIgnored).count();
                    finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(), SeparatorCol.builder().hiddenRowCount(separatorRows.size() - ignoredRowCount).ignoredRowCount(ignoredRowCount).build()));
                    //nothing follows the separator at the end, it only tells how many trailing rows are hidden
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + contextPosition);
            }
        }

        // The subList views above have already been copied into finalRows, so clearing the buffer
        // here loses nothing that was kept.
        contextRows.clear();
    }

    public static SearchResult searchInBackup(@NonNull String string, @NonNull SearchContext searchContext) {
        // Fragments are regrouped into numbered lines by convertToRows and rendered with a default
        // render context.
        Queue<TextFragment> textFragments = split(string, searchContext);
        // A line ending closes the final line when the text does not end with one.
        if (!string.isEmpty() && !string.endsWith("\n"))
            textFragments.add(TextFragment.builder().string("\n").matches(false).build());
        List<Row> rows = convertToRows(textFragments, searchContext);
        // String.split drops trailing empty strings, so blank lines at the end are not counted.
        // The result count below is the number of emitted rows, separator rows included.
        int backupLinesCount = string.split("\\n").length;

        return SearchResult.builder()
                .searchContext(searchContext)
                .backupsLinesCount(backupLinesCount)
                .searchResultLinesCount(rows.size())
                .table(buildTable(rows, RenderContext.from()))
                .build();
    }

    private static String buildTable(List<Row> rows, RenderContext context) {
        // No rows give an empty string, so callers get no markup at all instead of an empty table.
        if (rows.isEmpty()) return "";

        // The widest line number decides the width of the number columns.
        int maxRowNumber = 0;
        for (Row row : rows) {
            // Every number column of each row is read. Separator rows and placeholder rows carry
            // a null number and are skipped.
            for (Column column : row.getColumns()) {
                if (column instanceof NumberCol) {
                    NumberCol numberCol = (NumberCol) column;
                    Integer rowNumber = numberCol.getNumber();
                    if (Objects.nonNull(rowNumber) && rowNumber > maxRowNumber) {
                        maxRowNumber = rowNumber;
                    }
                }
            }
        }

        // Width starts at 2 and grows by 0.5 for each digit after the first: a maximum of 123 has
        // three digits, giving 2 + 0.5 + 0.5 = 3. With no numbered row the maximum stays 0, one
        // digit, width 2.
        float columnWidth = 2;
        int lineNumberCharCount = String.valueOf(maxRowNumber).length();
        for (int i = 1; i <= lineNumberCharCount; i++) {
            columnWidth += i == 1 ? 0 : 0.5f;
        }

        // The unified layout has two number columns side by side, so their combined width is
        // doubled.
        float totalNumColWidth = TableType.SINGLE_NUMBER_COLUMN == context.getTableType() ? columnWidth : columnWidth * 2;

        // Stored on the render context that each row receives below.
        context.setColumnWidth(columnWidth);
        StringBuilder sb = new StringBuilder();
        AbstractVaadinTableUtils.outerWrapperDivOpen(sb);
        AbstractVaadinTableUtils.scrollCoverDiv(sb, totalNumColWidth);
        AbstractVaadinTableUtils.innerWrapperDivOpen(sb, totalNumColWidth);

        sb.append("<table cellpadding=\"0\" cellspacing=\"0\" style=\"font-size: 16px;width:100%;\">");
        // Rows render in list order, which is the display order the callers built.
        for (Row row : rows) {
            row.render(sb, context);
        }
        sb.append("</table>");

        sb.append("</div>");
        sb.append("</div>");

        return sb.toString();
    }

    private static Queue<TextFragment> split(String string, SearchContext searchContext) {
        // A regex search is case-sensitive unless the pattern says otherwise; the plain search
        // ignores case.
        if (searchContext.isSearchByRegex()) return splitByRegex(string, searchContext.getTerm());
        else return splitByContains(string, searchContext.getTerm());
    }

    /**
     * Cuts the text into alternating unmatched and matched fragments that together cover the whole
     * string in order. Pattern.compile throws PatternSyntaxException for an invalid expression,
     * which reaches the caller, and a zero-length match yields an empty matching fragment.
     */
    private static Queue<TextFragment> splitByRegex(String string, String regex) {
        Queue<TextFragment> textFragments = new LinkedList<>();

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(string);
        int stringIndex = 0;

        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();

            // Text between the previous match and this one becomes a non-matching fragment,
            // skipped when two matches touch.
            if (stringIndex < startIndex)
                textFragments.add(TextFragment.builder().string(string.substring(stringIndex, startIndex)).matches(false).build());

            stringIndex = endIndex;

            textFragments.add(TextFragment.builder().string(string.substring(startIndex, endIndex)).matches(true).build());
        }

        // Text after the last match closes the sequence.
        if (stringIndex < string.length())
            textFragments.add(TextFragment.builder().string(string.substring(stringIndex)).matches(false).build());

        return textFragments;
    }

    /**
     * Literal search without regard to case: text and term are both lower-cased, and hits do not
     * overlap because the search resumes after each one. Example: "Foo foo" with term "FOO" gives
     * Foo as a match, a space, and foo as a match. An empty term finds nothing, so the whole text
     * is one non-matching fragment.
     */
    private static Queue<TextFragment> splitByContains(String string, String term) {
        Queue<TextFragment> textFragments = new LinkedList<>();
        int startIndex;
        int stringIndex = 0;

        while (!term.isEmpty() && (startIndex = string.toLowerCase().indexOf(term.toLowerCase(), stringIndex)) != -1) {
            if (stringIndex < startIndex) {
                textFragments.add(TextFragment.builder().string(string.substring(stringIndex, startIndex)).matches(false).build());
            }

            // The matched fragment is cut from the original string, so it keeps its casing.
            stringIndex = startIndex + term.length();
            textFragments.add(TextFragment.builder().string(string.substring(startIndex, stringIndex)).matches(true).build());
        }

        if (stringIndex < string.length())
            textFragments.add(TextFragment.builder().string(string.substring(stringIndex)).matches(false).build());

        return textFragments;
    }

    /**
     * Turns fragments into one row per line and, unless all rows are rendered, keeps only matching
     * lines plus contextSize lines around each, with separators for longer gaps.
     */
    private static List<Row> convertToRows(Queue<TextFragment> textFragments, SearchContext searchContext) {
        LinkedList<Row> finalRows = new LinkedList<>();
        List<SimpleRow> contextRows = new LinkedList<>();

        int rowNumber = 1;
        boolean currentRowMatches = false;
        int contextSize = searchContext.getContextSize();
        FragmentedTextColumn.FragmentedTextColumnBuilder textColumnBuilder = FragmentedTextColumn.builder();
        TextFragment outerTf;

        while (Objects.nonNull(outerTf = textFragments.poll())) {
            // Each fragment is broken into pieces by splitByLineEnding; a piece for which
            // isLineEndingFragment is true closes the current row.
            Queue<TextFragment> innerTfs = outerTf.splitByLineEnding();
            TextFragment innerTf;

            while (Objects.nonNull(innerTf = innerTfs.poll())) {
                textColumnBuilder.textFragment(innerTf);
                // A line matches if any of its pieces matched.
                currentRowMatches = currentRowMatches || innerTf.isMatches();

                if (innerTf.isLineEndingFragment()) {
                    SimpleRow currentRow = SimpleRow.builder()
                            .column(NumberCol.builder().number(rowNumber).build())
                            .column(textColumnBuilder.matches(currentRowMatches).build())
                            .build();

                    if (searchContext.renderAllRows()) {
                        finalRows.add(currentRow);
                    } else {
                        if (currentRowMatches) {
                            // Before the first emitted match only the rows above it are trimmed,
                            // so contextSize rows are needed; between matches rows are kept on
                            // both sides, so twice as many.
                            int contextRowRequired = finalRows.isEmpty() ? contextSize : contextSize * 2;
                            int contextRowSize = contextRows.size();

                            // Same threshold as addContextRows: a separator appears only if it
                            // hides at least two rows. Example with contextSize 2 between matches:
                            // 5 buffered rows are all shown, and 6 give 2 rows, a separator for 2,
                            // and 2 rows.
                            if (contextRowSize <= contextRowRequired + 1) {
                                finalRows.addAll(contextRows);
                            } else {
                                if (!finalRows.isEmpty()) {
                                    finalRows.addAll(contextRows.subList(0, contextSize));
                                    // From here contextRows is a subList view of the tail, so the
                                    // clear below and later additions go through that view, and
                                    // its size counts only the rows inside it.
                                    contextRows = contextRows.subList(contextSize, contextRowSize);
                                    contextRowSize = contextRows.size();
                                }

                                finalRows.add(SimpleRow.builder()
                                        .column(NumberCol.builder().colIndex(0).build())
                                        .column(SeparatorCol.builder().hiddenRowCount(contextRowSize - contextSize).build())
                                        .build());

                                finalRows.addAll(contextRows.subList(contextRowSize - contextSize, contextRowSize));
                            }

                            contextRows.clear();
                            finalRows.add(currentRow);
                        } else {
                            contextRows.add(currentRow);
                        }
                    }

                    // The number advances for every line, shown or hidden, so numbers follow the
                    // lines of the searched text.
                    rowNumber++;
                    // A fresh builder and match flag start the next line.
                    textColumnBuilder = FragmentedTextColumn.builder();
                    currentRowMatches = false;
                }
            }
        }

        int nonMatchingRowCount;
        // Non-matching lines after the last match: up to contextSize + 1 are shown whole,
        // otherwise contextSize are kept and a separator hides the rest. If nothing matched, every
        // line is still here, so the whole text collapses to its first contextSize lines and one
        // separator.
        if (!searchContext.renderAllRows() && (nonMatchingRowCount = contextRows.size()) > 0) {
            if (nonMatchingRowCount <= contextSize + 1) {
                finalRows.addAll(contextRows);
            } else {
                finalRows.addAll(contextRows.subList(0, contextSize));
                finalRows.add(SimpleRow.builder()
                        .column(NumberCol.builder().colIndex(0).build())
                        .column(SeparatorCol.builder().hiddenRowCount(nonMatchingRowCount - contextSize).build())
                        .build());
            }
        }

        return finalRows;
    }
}
