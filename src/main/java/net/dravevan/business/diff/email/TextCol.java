/*
 * Renders one line of diff text as a cell whose background follows its ColumnType, preceded by a
 * +/- prefix cell when prefixing is enabled.
 */
package net.dravevan.business.diff.email;

import static java.util.Objects.nonNull;
import static net.dravevan.business.diff.email.EmailTableUtils.closeTextColumnTag;
import static net.dravevan.business.diff.email.EmailTableUtils.emptyCharColumn;
import static net.dravevan.business.diff.email.EmailTableUtils.openTextColumnTag;
import static net.dravevan.business.diff.email.EmailTableUtils.textColumnPrefixLine;

import lombok.Builder;
import net.dravevan.business.diff.ColumnType;
import net.dravevan.business.diff.DiffContext;

@Builder
public class TextCol implements Column {

    private final String text;
    private final ColumnType colType;
    private final DiffContext diffContext;

    @Override
    public void render(RenderContext context) {
        final StringBuilder sb = context.getTextColumnsBuilder();

        // Reads the prefix flag from its own DiffContext.
        if (diffContext.isChangePrefixed()) {
            textColumnPrefixLine(sb, colType);
        }

        openTextColumnTag(sb, colType);

        // Null or empty text gets the placeholder span, so the empty line keeps its height.
        if (nonNull(text) && !text.isEmpty()) {
            sb.append(text);

        } else {
            emptyCharColumn(sb);
        }

        closeTextColumnTag(sb);
    }
}
