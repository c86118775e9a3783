/*
 * Static helpers append fixed HTML fragments for a diff table to a StringBuilder the caller
 * supplies, and that builder holds all of the output. The openers for the number column, the text
 * column and the wrappers emit only start tags. Callers must append the matching
 * HTML_DIV_CLOSE_TAG or HTML_TD_CLOSE_TAG themselves, innermost first. Widths enter through
 * String.format as em values. Background colors come from CSS class names chosen by ColumnType
 * rather than inline colors, so a stylesheet can theme the same markup.
 */
package net.dravevan.business.diff.vaadin;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.diff.AbstractHtmlUtils;
import net.dravevan.business.diff.ColumnType;

abstract class AbstractVaadinTableUtils extends AbstractHtmlUtils {
    static final String HTML_DIV_CLOSE_TAG = "</div>";
    static final String HTML_TD_CLOSE_TAG = "</td>";

    /**
     * Fixed 3em cell that holds the +, - or blank prefix; user-select none keeps the marker out of
     * text copied from the table.
     */
    private static final String TEXT_COLUMN_PREFIX_TEMPLATE = "<div style=\"display:inline-block;-webkit-user-select: none;-moz-user-select: none;-ms-user-select: none;user-select: none;width:3em;text-align:center;\">%s</div>";
    /**
     * Each %f slot prints six fractional digits, so width 3.5 and margin 0 give
     * width:3.500000em;margin-left:0.000000em. The cell is absolutely positioned at left 0 inside
     * the relatively positioned outer wrapper.
     */
    private static final String NUM_COL_TD_OPEN_FORMAT = "<td style=\"width:%fem;margin-left:%fem;position:absolute;left:0;text-align: center;-webkit-user-select: none;-moz-user-select: none;-ms-user-select: none;user-select: none;\">";
    /**
     * Appended as is rather than passed through String.format, so its single % needs no escaping.
     */
    private static final String NUM_COL_DIV_OPEN_FORMAT_COLOR_CLASS = "<div style=\"width:100%;display:inline-block;\" class=\"diff-table-line-number-background-color\">";
    private static final String TEXT_COL_TD_OPEN = "<td style=\"white-space: pre;\">";
    private static final String TEXT_COL_DIV_OPEN_COLOR_CLASS_FORMAT = "<div class=\"%s\">";
    private static final String OUTER_WRAPPER_DIV_COLOR_CLASS = "<div style=\"position:relative;border-radius:0;border-style:solid;border-width:1px;\" class=\"diff-table-border-color\">";
    private static final String SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE = "<div style=\"width:%fem;height:2em;position:absolute;left:0;bottom:0;\" class=\" diff-table-line-number-background-color\"></div>";
    /**
     * %% is String.format's escape for a literal percent sign, producing calc(100% - Xem).
     */
    private static final String INNER_WRAPPER_DIV_TEMPLATE = "<div style=\"width:calc(100%% - %fem);margin-left:%fem;white-space: nowrap;overflow-x:auto;\">";

    /**
     * Maps each row type to the background class of its text cell; COMMON maps to an empty string,
     * so unchanged lines get class="" and no background.
     */
    private static Map<ColumnType, String> COL_TYPE_COLOR_CLASS_MAPPING = new HashMap<>();

    static {
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.INSERT, "diff-table-add-background-color");
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.DELETE, "diff-table-remove-background-color");
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.CHANGE, "diff-table-change-background-color");
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.VOID, "diff-table-void-background-color");
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.HIDDEN, "diff-table-separator-background-color");
        COL_TYPE_COLOR_CLASS_MAPPING.put(ColumnType.COMMON, "");
    }

    static void numColTdOpen(StringBuilder sb, final float width, final float marginLeft) {
        sb.append(String.format(NUM_COL_TD_OPEN_FORMAT, width, marginLeft));
    }

    static void numColDivOpen(StringBuilder sb) {
        sb.append(NUM_COL_DIV_OPEN_FORMAT_COLOR_CLASS);
    }

    static void textColTdOpen(StringBuilder sb) {
        sb.append(TEXT_COL_TD_OPEN);
    }

    static void textColDivOpen(StringBuilder sb, ColumnType colType) {
        sb.append(String.format(TEXT_COL_DIV_OPEN_COLOR_CLASS_FORMAT, COL_TYPE_COLOR_CLASS_MAPPING.get(colType)));
    }

    static void outerWrapperDivOpen(StringBuilder sb) {
        sb.append(OUTER_WRAPPER_DIV_COLOR_CLASS);
    }

    /**
     * Draws a 2em-high strip in the number-column background along the bottom-left of the outer
     * wrapper, as wide as the given value.
     */
    static void scrollCoverDiv(StringBuilder sb, final float width) {
        sb.append(String.format(SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE, width));
    }

    /**
     * One value sets both the width cut and the left margin, so the text area starts where the
     * number column ends and fills the rest. For example, 4 gives width:calc(100% -
     * 4.000000em);margin-left:4.000000em.
     */
    static void innerWrapperDivOpen(StringBuilder sb, final float widthSubtraction) {
        sb.append(String.format(INNER_WRAPPER_DIV_TEMPLATE, widthSubtraction, widthSubtraction));
    }

    static void textColumnPrefixLine(StringBuilder sb, ColumnType colType) {
        switch (colType) {
            case INSERT:
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, "+"));
                break;
            case DELETE:
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, "-"));
                break;
            // Every other type, CHANGE and COMMON among them, gets a non-breaking space so the
            // prefix cell is not left empty.
            default:
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, "&nbsp;"));
                break;
        }

    }
}
