/*
 * Emits one HTML table cell holding a row's change mark, but only when the parent diff context
 * asks for change-prefixed output. Otherwise render appends nothing, so no cell is produced at all
 * rather than an empty one. The markup goes into the builder's shared diff-lines buffer.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.colum.vaadin;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.business.diff2.renderer.column.ColumnRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;

public class ChangeMarkColumnRenderer implements ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {

    @Override
    public void render(String value, @NonNull DiffResultBuilder resultBuilder, @NonNull HtmlColumnRendererContext context) {

        // The setting is read from the parent diff context, so it switches the mark column on or
        // off for every row rendered with that context.
        if (context.getParentRendererContext().isChangePrefixed()) {
            resultBuilder.getDiffLines().append(generateHtmlColumn(context.getBackgroundColor(), context.getTextColor(), value));
        }

    }

    private String generateHtmlColumn(String backgroundColor, String textColor, String value) {

        StringBuilder htmlChangeMarkColumnBuilder = new StringBuilder();

        // user-select: none keeps the mark out of text selections. Both colour arguments go into
        // the class attribute, separated by a space, so they act as CSS class names.
        htmlChangeMarkColumnBuilder.append("<td style=\"width:3em;height:100%;\">")
                .append("<div style=\"display:inline-table;-webkit-user-select: none;-moz-user-select: none;-ms-user-select: none;user-select: none;" +
                        "width:3em;height:100%;text-align:center;\" class=\"")
                .append(backgroundColor)
                .append(" ")
                .append(textColor)
                .append("\">")
                .append(Objects.isNull(value) ? "" : value)
                .append("</div>")
                .append("</td>");

        return htmlChangeMarkColumnBuilder.toString();

    }

}
