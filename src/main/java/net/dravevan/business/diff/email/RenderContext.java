/*
 * Carries the rendering options copied from a DiffContext, plus the StringBuilders that the
 * renderers append to. from() sets only the three flags. columnWidth stays 0 until setColumnWidth
 * is called, and each instance starts with its own empty builders.
 */
package net.dravevan.business.diff.email;

import lombok.Builder;
import lombok.Getter;
import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.diff.TableType;

@Getter
@Builder
public class RenderContext {

    private boolean prefixed;
    private TableType tableType;
    private boolean inlineColors;

    private float columnWidth;

    private final StringBuilder numColumnsBuilder = new StringBuilder();
    private final StringBuilder textColumnsBuilder = new StringBuilder();

    public static RenderContext from(DiffContext diffContext) {

        return RenderContext.builder()
                .inlineColors(diffContext.isInlineColors())
                .tableType(diffContext.getTableType())
                .prefixed(diffContext.isChangePrefixed())
                .build();
    }

    /**
     * Lets the width be set after build(), since from() does not set it.
     */
    public void setColumnWidth(float columnWidth) {
        this.columnWidth = columnWidth;
    }
}
