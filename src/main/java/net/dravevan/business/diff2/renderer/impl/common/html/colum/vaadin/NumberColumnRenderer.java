/*
 * Renders one line-number cell of an HTML diff row and appends it to the builder's diff lines. The
 * cell width comes from the parent diff context. That width times the column index gives an em
 * offset, so each number column sits beside the one before it while all are absolutely positioned
 * at left 0.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.colum.vaadin;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.business.diff2.renderer.column.ColumnRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.DiffResultBuilder;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlColumnRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;

public class NumberColumnRenderer implements ColumnRenderer<DiffResultBuilder, HtmlColumnRendererContext, HtmlDiffRendererContext> {
    @Override
    public void render(String value, @NonNull DiffResultBuilder resultBuilder, @NonNull HtmlColumnRendererContext context) {
        float width = context.getParentRendererContext().getNumbersColumnsWidth();
        // For example, width 2.5 at column index 1 gives a margin of 2.5em, and index 0 keeps the
        // first column flush left.
        float leftMargin = width * context.getColumnIndex();
        resultBuilder.getDiffLines().append(generateHtmlColumn(width, leftMargin, context.getBackgroundColor(), context.getTextColor(), value));
    }

    /**
     * Colors arrive as CSS class names, not style values. user-select none keeps the numbers out
     * of text selections, and a null value yields an empty cell.
     */
    private String generateHtmlColumn(float width, float leftMargin, String backgroundColor, String textColor, String value) {
        return "<td style=\"" +
                "width:" + width + "em;" +
                "height: 100%;" +
                "margin-left:" + leftMargin + "em;" +
                "position:absolute;" +
                "left:0;" +
                "text-align: center;" +
                "-webkit-user-select: none;" +
                "-moz-user-select: none;" +
                "-ms-user-select: none;" +
                "user-select: none;" +
                "\">" +
                "<div style=\"" +
                "width:100%;" +
                "height:100%;" +
                "display:inline-block;\" " +
                "class=\"" + backgroundColor + " " + textColor + "\">" +
                (Objects.isNull(value) ? "" : value) +
                "</div></td>";
    }
}
