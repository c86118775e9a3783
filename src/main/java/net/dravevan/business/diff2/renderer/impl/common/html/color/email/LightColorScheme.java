/*
 * Supplies a light palette as fixed CSS hex strings, one literal per ColorScheme getter. Like the
 * dark scheme it holds no state, so every call returns the same value.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.color.email;

import net.dravevan.business.diff2.renderer.impl.common.html.color.ColorScheme;

public final class LightColorScheme implements ColorScheme {

    @Override
    public String getFontColor() {
        return "#474747";
    }

    @Override
    public String getTableBorderColor() {
        return "#c9c9c9";
    }

    @Override
    public String getTableBackgroundColor() {
        return "#ffffff";
    }

    @Override
    public String getLineNumberColor() {
        // Unlike the dark scheme, the line number color differs from the font color here.
        return "#9b9b9b";
    }

    @Override
    public String getLineNumberBackgroundColor() {
        return "#f2f2f2";
    }

    @Override
    public String getAddBackgroundColor() {
        return "#d4eacd";
    }

    /**
     * Each highlight value is a separate literal from its background counterpart, so marked text
     * can stand out within an added, removed or changed row.
     */
    @Override
    public String getAddHighlightColor() {
        return "#96d349";
    }

    @Override
    public String getRemoveBackgroundColor() {
        return "#f0d6d6";
    }

    @Override
    public String getRemoveHighlightColor() {
        return "#f0b9bb";
    }

    @Override
    public String getSeparatorBackgroundColor() {
        return "#f6f6f6";
    }

    @Override
    public String getVoidBackgroundColor() {
        // Void cells get their own gray, distinct from both the table and separator backgrounds.
        return "#dfdfdf";
    }

    @Override
    public String getChangeBackgroundColor() {
        return "#fde3a7";
    }

    @Override
    public String getChangeHighlightColor() {
        return "#f9cb62";
    }
}
