/*
 * Writes the content cell of a diff row into the builder's diff-line buffer. If the parent context
 * enables inline colors, the match open tags inside the text are first filled with the context's
 * text background color. A null value is then replaced by a placeholder span, and the result is
 * wrapped in a full-width cell.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.colum.email;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.business.diff2.renderer.column.ColumnRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;

public class TextColumnRenderer implements ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    /**
     * %% escapes the percent sign so width:100% survives String.format. The slots are background
     * color, text color and content, and pre-wrap keeps the line's spaces and breaks.
     */
    private static final String TEMPLATE = "<td style=\"" +
            "background-color:%s;" +
            "width:100%%;" +
            "padding: 0;" +
            "\">" +

            "<p style=\"" +
            "color:%s;" +
            "margin: 0;" +
            "padding: 5px 0 !important;" +
            "display: inline;" +
            "white-space: pre-wrap !important;" +
            "\">" +
            "%s" +
            "</p>" +
            "</td>";

    /**
     * This is used only for a null value: the parent context's empty character is wrapped in an
     * inline-block span with vertical padding.
     */
    private static final String EMPTY_VALUE_TEMPLATE = "<span style=\"display: inline-block; white-space:pre-wrap !important; padding: 2px 0;\">%s</span>";

    @Override
    public void render(String value, @NonNull DiffResultBuilder resultBuilder, @NonNull HtmlColumnRendererContext context) {
        // The null guard is needed because replace cannot be called on a null value; null falls
        // through to the placeholder instead.
        if (context.getParentRendererContext().isInlineColors() && value != null) {
            // fill the highlight color into the match open tags
            String matchOpenTagTemplate = context.getParentRendererContext().getMatchOpenTagTemplate();
            // The raw, unformatted template is searched for as literal text. Open tags in the
            // value must therefore match it exactly, and each match is swapped for the same tag
            // with the text background color filled in.
            value = value.replace(matchOpenTagTemplate, String.format(matchOpenTagTemplate, context.getTextBackgroundColor()));
        }
        // Only null selects the placeholder; an empty string is inserted as it is, without
        // escaping.
        resultBuilder.getDiffLines().append(String.format(TEMPLATE, context.getBackgroundColor(), context.getTextColor(), Objects.isNull(value) ? String.format(EMPTY_VALUE_TEMPLATE, context.getParentRendererContext().getEmptyChar()) : value));
    }
}
