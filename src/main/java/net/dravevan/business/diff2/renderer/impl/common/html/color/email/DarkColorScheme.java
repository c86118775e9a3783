/*
 * Supplies a dark palette as fixed CSS hex strings, one literal per ColorScheme getter. The class
 * holds no fields, so every instance is interchangeable and each call returns the same text.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.color.email;

import net.dravevan.business.diff2.renderer.impl.common.html.color.ColorScheme;

public final class DarkColorScheme implements ColorScheme {

    /**
     * Each value is a complete CSS color such as #c3c3c3, so it can go straight into a style slot
     * like background-color:%s in the column templates.
     */
    @Override
    public String getFontColor() {
        return "#c3c3c3";
    }

    @Override
    public String getTableBorderColor() {
        return "#414141";
    }

    @Override
    public String getTableBackgroundColor() {
        return "#242a2e";
    }

    @Override
    public String getLineNumberColor() {
        // This is the same value as the font color, so line numbers match the body text in this
        // palette.
        return "#c3c3c3";
    }

    @Override
    public String getLineNumberBackgroundColor() {
        return "#1c2124";
    }

    @Override
    public String getAddBackgroundColor() {
        return "#326d56";
    }

    /**
     * Each highlight getter pairs with the background getter above it; text renderers read the
     * highlight through the context's text background color.
     */
    @Override
    public String getAddHighlightColor() {
        return "#288459";
    }

    @Override
    public String getRemoveBackgroundColor() {
        return "#723a3f";
    }

    @Override
    public String getRemoveHighlightColor() {
        return "#a94648";
    }

    @Override
    public String getSeparatorBackgroundColor() {
        return "#2d3439";
    }

    @Override
    public String getVoidBackgroundColor() {
        return "#6b6b6b";
    }

    @Override
    public String getChangeBackgroundColor() {
        return "#8e6427";
    }

    @Override
    public String getChangeHighlightColor() {
        return "#a97326";
    }
}
