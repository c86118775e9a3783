/*
 * Static helpers that append pieces of inline-styled HTML for a diff table to a caller's
 * StringBuilder: a bordered outer div, an inner div that scrolls sideways, a cover div,
 * line-number cells and text cells coloured by ColumnType. Each open helper appends only an
 * opening tag, so the caller must append HTML_DIV_CLOSE_TAG or HTML_TD_CLOSE_TAG in reverse order
 * to close them. The helpers keep no state apart from the constant map, and widths pass through
 * String.format's %f, which prints six fractional digits.
 */
package net.dravevan.business.diff.vaadin;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.diff.AbstractHtmlUtils;
import net.dravevan.business.diff.ColumnType;

abstract class VaadinTableUtils extends AbstractHtmlUtils {

    static final String HTML_DIV_CLOSE_TAG = "</div>";
    static final String HTML_TD_CLOSE_TAG = "</td>";

    /**
     * The prefix cell is a fixed 3em wide and cannot be selected, so copying a line's text leaves
     * out its +, - or blank marker.
     */
    private static final String TEXT_COLUMN_PREFIX_TEMPLATE = "<div style=\"display:inline-block;-webkit-user-select: none;-moz-user-select: none;-ms-user-select: none;user-select: none;width:3em;text-align:center;\">%s</div>";
    /**
     * Absolute positioning at left:0 keeps the line-number cell in place while the inner wrapper
     * scrolls; numColTdOpen fills in the width and the left margin.
     */
    private static final String NUM_COL_TD_OPEN_FORMAT = "<td style=\"width:%fem;" +
            "margin-left:%fem;" +
            "position:absolute;" +
            "left:0;" +
            "text-align: center;" +
            "-webkit-user-select: none;" +
            "-moz-user-select: none;" +
            "-ms-user-select: none;" +
            "user-select: none;" +
            "\">";

    private static final String NUM_COL_DIV_OPEN_FORMAT_COLOR_CLASS = "<div " +
            "style=\"width:100%;display:inline-block;\" " +
            "class=\"diff-table-line-number-background-color\">";

    private static final String TEXT_COL_TD_OPEN = "<td style=\"white-space: pre;\">";
    private static final String TEXT_COL_DIV_OPEN_COLOR_CLASS_FORMAT = "<div class=\"%s\">";

    static void numColTdOpen(StringBuilder sb, float width, float marginLeft) {
        sb.append(String.format(NUM_COL_TD_OPEN_FORMAT, width, marginLeft));
    }

    static void numColDivOpen(StringBuilder sb) {
        sb.append(NUM_COL_DIV_OPEN_FORMAT_COLOR_CLASS);
    }

    static void textColTdOpen(StringBuilder sb) {
        sb.append(TEXT_COL_TD_OPEN);
    }

    /**
     * COMMON maps to an empty class, so its text div gets class="". A type missing from the map
     * would return null, and textColDivOpen would then write class="null".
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

    private static final String OUTER_WRAPPER_DIV_COLOR_CLASS = "<div " +
            "style=\"position:relative;" +
            "border-radius:0;" +
            "border-style:solid;" +
            "border-width:1px;" +
            "\" class=\"diff-table-border-color\">";

    /**
     * Draws a 2em-high strip in the line-number background colour at the bottom left, as wide as
     * the width passed to scrollCoverDiv.
     */
    private static final String SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE = "<div " +
            "style=\"width:%fem;" +
            "height:2em;" +
            "position:absolute;" +
            "left:0;" +
            "bottom:0;" +
            "\" class=\" diff-table-line-number-background-color\"></div>";

    /**
     * "%%" writes a literal percent sign. Both %f slots get the same value, so the scrolling area
     * starts where the number column ends and takes the rest: 4 gives width:calc(100% -
     * 4.000000em) and margin-left:4.000000em.
     */
    private static final String INNER_WRAPPER_DIV_TEMPLATE = "<div " +
            "style=\"width:calc(100%% - %fem);" +
            "margin-left:%fem;" +
            "white-space: nowrap;" +
            "overflow-x:auto;" +
            "\">";

    static void textColDivOpen(StringBuilder sb, ColumnType colType) {
        sb.append(String.format(TEXT_COL_DIV_OPEN_COLOR_CLASS_FORMAT, COL_TYPE_COLOR_CLASS_MAPPING.get(colType)));
    }

    static void outerWrapperDivOpen(StringBuilder sb) {
        sb.append(OUTER_WRAPPER_DIV_COLOR_CLASS);
    }

    static void scrollCoverDiv(StringBuilder sb, float width) {
        sb.append(String.format(SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE, width));
    }

    static void innerWrapperDivOpen(StringBuilder sb, float widthSubtraction) {
        sb.append(String.format(INNER_WRAPPER_DIV_TEMPLATE, widthSubtraction, widthSubtraction));
    }

    /**
     * INSERT gives "+" and DELETE gives "-". Every other type, CHANGE included, gets a
     * non-breaking space, so the prefix div is never empty.
     */
    static void textColumnPrefixLine(StringBuilder sb, ColumnType colType) {
        switch (colType) {
            case INSERT: {
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, "+"));
                break;
            }
            case DELETE: {
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, "-"));
                break;
            }
            default: {
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, "&nbsp;"));
                break;
            }
        }
    }
}
