/*
 * Renders the text cell of an HTML diff row and appends it to the builder's diff lines. When the
 * parent context asks for inline colors, match markers already inside the value first receive the
 * text background color.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.colum.vaadin;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.business.diff2.renderer.column.ColumnRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;

public class TextColumnRenderer implements ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {
    @Override
    public void render(String value, @NonNull DiffResultBuilder resultBuilder, @NonNull HtmlColumnRendererContext context) {
        // with inline colors, fill the text background color into every occurrence of the match open tag template
        if (Objects.nonNull(value)
                && context.getParentRendererContext().isInlineColors()) {
            String matchOpenTagTemplate = context.getParentRendererContext().getMatchOpenTagTemplate();
            // The raw template is matched literally and replaced by its formatted form. For
            // example, a template with one %s becomes that template with the color in place of %s,
            // and a value holding no copy of the template stays unchanged.
            value = value.replace(matchOpenTagTemplate, String.format(matchOpenTagTemplate, context.getTextBackgroundColor()));
        }

        resultBuilder.getDiffLines().append(generateHtmlColumn(context.getBackgroundColor(), context.getTextColor(), value));
    }

    /**
     * The background class goes on the div and the text class on the span. white-space normal lets
     * long lines wrap, and a null value renders an empty span.
     */
    private String generateHtmlColumn(String backgroundColor, String textColor, String value) {
        return "<td style=\"white-space:normal;\">" +
                "<div class=\"" + backgroundColor + "\">" +
                "<span style=\"display:inline-block;white-space:normal;\" class=\"" + textColor + "\">" +
                (Objects.isNull(value) ? "" : value) +
                "</span></div></td>";
    }
}
