/*
 * Lists the colors an HTML diff table needs: font, border, table, line numbers, separator, void
 * cells, and a background plus a highlight for added, removed and changed content.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.color;

public interface ColorScheme {
    String getFontColor();

    String getTableBorderColor();

    String getTableBackgroundColor();

    String getLineNumberColor();

    String getLineNumberBackgroundColor();

    String getAddBackgroundColor();

    String getAddHighlightColor();

    String getRemoveBackgroundColor();

    String getRemoveHighlightColor();

    String getSeparatorBackgroundColor();

    String getVoidBackgroundColor();

    String getChangeBackgroundColor();

    String getChangeHighlightColor();
}
