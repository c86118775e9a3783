/*
 * Implements ColorScheme with fixed name strings instead of color literals. Every getter returns a
 * diff-table-prefixed identifier, so a caller receives a name and not a hex value. The class has
 * no state. Its methods are ordered differently from the interface, which has no effect because
 * each one is a plain constant.
 */
package net.dravevan.business.diff2.renderer.impl.common.html.color.vaadin;

import net.dravevan.business.diff2.renderer.impl.common.html.color.ColorScheme;

public final class ThemeColorScheme implements ColorScheme {

    @Override
    public String getTableBorderColor() {
        return "diff-table-border-color";
    }

    @Override
    public String getTableBackgroundColor() {
        return "diff-table-background-color";
    }

    @Override
    public String getFontColor() {
        return "diff-table-font-color";
    }

    @Override
    public String getLineNumberColor() {
        return "diff-table-line-number-font-color";
    }

    @Override
    public String getLineNumberBackgroundColor() {
        return "diff-table-line-number-background-color";
    }

    @Override
    public String getAddBackgroundColor() {
        return "diff-table-add-background-color";
    }

    /**
     * The add, remove and change highlight getters return names containing text-, which sets them
     * apart from the row background names.
     */
    @Override
    public String getAddHighlightColor() {
        return "diff-table-text-add-background-color";
    }

    @Override
    public String getRemoveBackgroundColor() {
        return "diff-table-remove-background-color";
    }

    @Override
    public String getRemoveHighlightColor() {
        return "diff-table-text-remove-background-color";
    }

    @Override
    public String getSeparatorBackgroundColor() {
        return "diff-table-separator-background-color";
    }

    @Override
    public String getVoidBackgroundColor() {
        return "diff-table-void-background-color";
    }

    @Override
    public String getChangeBackgroundColor() {
        return "diff-table-change-background-color";
    }

    @Override
    public String getChangeHighlightColor() {
        // This name ends in -color with no -background part, unlike the add and remove highlight
        // names.
        return "diff-table-text-change-color";
    }
}
