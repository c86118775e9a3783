/*
 * Writes unified diff rows as plain text lines into a StringBuilder, one line per row, each ending
 * in a newline. openContainer only checks that the container id is non-null and closeContainer
 * does nothing. The output therefore holds only the rows written by renderRows, and an empty row
 * list leaves the builder untouched.
 */
package net.dravevan.business.diff2.renderer.impl.backup.slack;

import java.util.List;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.unified.AbstractUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.CommonUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.DeleteUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.InsertUnifiedRow;
import net.dravevan.business.diff2.generator.rows.unified.SeparatorUnifiedRow;
import net.dravevan.business.diff2.renderer.DefaultRendererContext;
import net.dravevan.business.diff2.renderer.container.ContainerRenderer;

final class UnifiedContainerRenderer implements ContainerRenderer<AbstractUnifiedRow, StringBuilder, DefaultRendererContext> {
    UnifiedContainerRenderer() {
    }

    public void openContainer(StringBuilder resultBuilder, DefaultRendererContext rendererContext, List<AbstractUnifiedRow> rows, @NonNull String containerId) {
        if (containerId == null) {
            throw new NullPointerException("containerId is marked non-null but is null");
        }
    }

    /**
     * Each row type gets a marker prefix followed by its value. For example, deleting "foo",
     * inserting an empty line and a separator hiding 3 rows yield "- foo", "+" and "= [3 lines
     * hidden]", each on its own line.
     */
    public void renderRows(StringBuilder resultBuilder, DefaultRendererContext rendererContext, List<AbstractUnifiedRow> rows) {
        for (AbstractUnifiedRow unifiedRow : rows) {
            switch (unifiedRow.getRowType()) {
                case DELETE:
                    DeleteUnifiedRow deleteUnifiedRow = (DeleteUnifiedRow) unifiedRow;
                    // An empty value writes the bare marker, so no trailing space follows it.
                    if (deleteUnifiedRow.getValue().isEmpty()) {
                        resultBuilder.append("-");
                    } else {
                        resultBuilder.append("- ");
                        resultBuilder.append(deleteUnifiedRow.getValue());
                    }
                    resultBuilder.append("\n");
                    break;
                case INSERT:
                    InsertUnifiedRow insertUnifiedRow = (InsertUnifiedRow) unifiedRow;
                    if (insertUnifiedRow.getValue().isEmpty()) {
                        resultBuilder.append("+");
                    } else {
                        resultBuilder.append("+ ");
                        resultBuilder.append(insertUnifiedRow.getValue());
                    }
                    resultBuilder.append("\n");
                    break;
                case SEPARATOR:
                    SeparatorUnifiedRow separatorUnifiedRow = (SeparatorUnifiedRow) unifiedRow;
                    // The separator reports how many rows were collapsed instead of listing them.
                    resultBuilder.append("= [").append(separatorUnifiedRow.getHiddenRowsCount()).append(" lines hidden]\n");
                    break;
                case COMMON:
                    CommonUnifiedRow commonUnifiedRow = (CommonUnifiedRow) unifiedRow;
                    // Unchanged lines are indented by two spaces to line up with the marker and
                    // space of changed lines, and an empty unchanged line becomes a bare newline.
                    if (!commonUnifiedRow.getValue().isEmpty()) {
                        resultBuilder.append("  ");
                        resultBuilder.append(commonUnifiedRow.getValue());
                    }
                    resultBuilder.append("\n");
                    break;
                // Any other row type aborts rendering with UnsupportedOperationException, and rows
                // already appended stay in the builder.
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + unifiedRow.getRowType());
            }
        }

    }

    public void closeContainer(StringBuilder resultBuilder, DefaultRendererContext rendererContext, List<AbstractUnifiedRow> rows) {
    }
}
