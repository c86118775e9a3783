/*
 * Writes one change-marker cell into the builder's diff-line buffer, but only when the parent diff
 * context reports that lines are change-prefixed. When the flag is off, nothing is appended and
 * the row gets one fewer cell.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.colum.email;

import lombok.NonNull;

import net.dravevan.business.diff2.renderer.column.ColumnRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;

public class ChangeMarkColumnRenderer implements ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    /**
     * The three %s slots are filled in order with the cell background color, the span text color
     * and the marker value. user-select set to none, in every vendor form, keeps the marker out of
     * selected text.
     */
    private static final String TEMPLATE  = "<td style=\"-webkit-user-select: none;" +
            "-moz-user-select: none;" +
            "-ms-user-select: none;" +
            "user-select: none;" +
            "vertical-align:middle;" +
            "padding:0 15px;" +
            "text-align:center;" +
            "background-color:%s;\">" +
            "<p style=\"margin: 0; padding: 0; margin-bottom: 0;\">" +
            "<span style=\"display: inline-block; padding: 0; word-break: break-word; color: %s;\";>%s</span>" +
            "</p>" +
            "</td>";

    @Override
    public void render(String value, @NonNull DiffResultBuilder resultBuilder, @NonNull HtmlColumnRendererContext context) {
        // Because the check comes first, the value is never read when the flag is false.
        if (context.getParentRendererContext().isChangePrefixed()) {
            // The value is inserted as given, with no HTML escaping; a null value would appear as
            // the literal text null.
            resultBuilder.getDiffLines().append(String.format(TEMPLATE, context.getBackgroundColor(), context.getTextColor(), value));
        }
    }
}
