/*
 * Writes one line-number cell into the builder's diff-line buffer on every call, using the
 * context's background and text colors. Unlike the change-mark column, it has no condition.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.colum.email;

import lombok.NonNull;

import net.dravevan.business.diff2.renderer.column.ColumnRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;

public class NumberColumnRenderer implements ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    /**
     * The slots are filled in order with background color, text color and number text. user-select
     * none keeps numbers out of selections, and word-break normal stops a number from being split
     * across lines.
     */
    private static final String TEMPLATE = "<td style=\"" +
            "background-color: %s;" +
            "user-select: none;" +
            "color:%s;" +
            "word-break:normal !important;" +
            "text-align: center;" +

            "padding: 0 15px 0 15px;" +
            "\">" +

            "<p style=\"" +
            "margin: 0;" +
            "margin-bottom: 0 !important;" +
            "padding: 0;" +
            "padding-top:5px;" +
            "word-break:normal;" +
            "\">" +
            "<span>%s</span>" +
            "</p>" +
            "</td>";

    @Override
    public void render(String value, @NonNull DiffResultBuilder resultBuilder, @NonNull HtmlColumnRendererContext context) {
        // There is no null check, so a null value is written as the literal text null inside the
        // span.
        resultBuilder.getDiffLines().append(String.format(TEMPLATE, context.getBackgroundColor(), context.getTextColor(), value));
    }
}
