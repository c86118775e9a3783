/*
 * Carries the rendering options that columns read while writing HTML; columnWidth is the only
 * field with a setter, so it alone can change after building.
 */
package net.dravevan.business.diff.vaadin;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.diff.TableType;

@Getter
@Builder
public class RenderContext {

    private boolean prefixed;
    private TableType tableType;
    private boolean inlineColors;
    @Setter
    private float columnWidth;

    /**
     * Unset builder fields keep Java defaults, so this context is unprefixed, has no inline colors
     * and has a column width of 0.
     */
    static RenderContext from() {
        return RenderContext.builder()
                .tableType(TableType.SINGLE_NUMBER_COLUMN)
                .build();
    }

    static RenderContext from(DiffContext diffContext) {
        return RenderContext.builder()
                .inlineColors(diffContext.isInlineColors())
                .tableType(diffContext.getTableType())
                .prefixed(diffContext.isChangePrefixed())
                .build();
    }
}
