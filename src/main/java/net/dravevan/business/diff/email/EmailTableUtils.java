/*
 * Builds the inline-styled HTML pieces that the email diff renderers append to a StringBuilder to
 * form a table. Renderers call the open and close helpers in matched pairs (table, then row, then
 * cell) so that the markup nests correctly. Cell backgrounds come from a static map keyed by
 * ColumnType, which the static block fills once.
 */
package net.dravevan.business.diff.email;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import net.dravevan.business.diff.AbstractHtmlUtils;
import net.dravevan.business.diff.ColumnType;

class EmailTableUtils extends AbstractHtmlUtils {

    /**
     * Background color for each ColumnType, shared by the prefix cell and the text cell. COMMON
     * maps to the CSS keyword initial, so unchanged lines keep the default background.
     */
    private static Map<ColumnType, String> COLUMN_TYPE_COLOR_MAPPING = new HashMap<>();
    /**
     * The format arguments are the background color, then the symbol shown in the cell.
     */
    private static final String TEXT_COLUMN_PREFIX_TEMPLATE = "<td style=\"-webkit-user-select: none;-moz-user-select: none;-ms-user-select: none;user-select: none;vertical-align:middle;padding:0 15px;text-align:center;background-color:%s;\"><p style=\"margin: 0; padding: 0; margin-bottom: 0;\"><span style=\"display: inline-block; padding: 0; word-break: break-word;\";>%s</span></p></td>";

    /**
     * Puts a non-breaking space inside a padded span, so an empty line still renders with height.
     */
    private static final String EMPTY_LINE_TAG_INLINE = "<span style=\"display: inline-block; white-space:pre-wrap !important; padding: 2px 0;\">&nbsp;</span>";


    static {
        COLUMN_TYPE_COLOR_MAPPING.put(ColumnType.INSERT, "#d4eacd");
        COLUMN_TYPE_COLOR_MAPPING.put(ColumnType.DELETE, "#f0d6d6");
        COLUMN_TYPE_COLOR_MAPPING.put(ColumnType.CHANGE, "#fde3a7");
        COLUMN_TYPE_COLOR_MAPPING.put(ColumnType.VOID, "#dfdfdf");
        COLUMN_TYPE_COLOR_MAPPING.put(ColumnType.HIDDEN, "#f6f6f6");
        COLUMN_TYPE_COLOR_MAPPING.put(ColumnType.COMMON, "initial");
    }

    /**
     * Given true, returns the opening span that highlights added text; given false, returns the
     * closing tag. A null argument fails on unboxing.
     */
    static final Function<Boolean, String> ADD_TAG_INLINE =
        f -> f ? "<span style=\"display: inline-block; background-color: #96d349; white-space: pre-wrap !important;word-break: break-word;padding: 2px 0;\">" : "</span>";

    static final Function<Boolean, String> REMOVE_TAG_INLINE =
        f -> f ? "<span style=\"display: inline-block; background-color: #f0b9bb; white-space: pre-wrap !important;word-break: break-word;padding: 2px 0;\">" : "</span>";

    /**
     * Matches an add-highlight span that holds nothing but whitespace, e.g. the opening tag, two
     * spaces, then </span>. Pattern.quote makes the style text match literally.
     */
    static final Pattern ADD_TAG_WHITESPACE_PATTERN_INLINE = Pattern.compile(Pattern.quote(ADD_TAG_INLINE.apply(true)) + "\\s*</span>");
    static final Pattern REMOVE_TAG_WHITESPACE_PATTERN_INLINE = Pattern.compile(Pattern.quote(REMOVE_TAG_INLINE.apply(true)) + "\\s*</span>");

    private static final String TABLE_OPEN_TAG =
        "<table width=\"790\" style=\"display: table;mso-cellspacing: 0;border-width: 1px;border-style: solid;border-color: #c9c9c9;border-spacing: 0 !important;word-break: break-all;\">";

    private static final String ROW_OPEN_TAG =
        "<tr style=\"display: table-row;\">";

    /**
     * Leaves the cell open inside a span. closeNumberColumnTag closes the span, p and td, so the
     * two must be used as a pair.
     */
    private static final String NUMBER_COLUMN_OPEN_TAG =
        "<td style=\"background-color: #f2f2f2;user-select: none;color:#9b9b9b;word-break:normal !important;text-align: center;padding: 0 15px 0 15px;\"><p style=\"margin: 0;margin-bottom: 0 !important;padding: 0;padding-top:5px;word-break:normal;\"><span>";
    /**
     * The doubled percent sign comes out of String.format as width:100%, and the single %s takes
     * the background color.
     */
    private static final String TEXT_COLUMN_OPEN_TAG =
        "<td style=\"background-color:%s;width:100%%;padding: 0;\"><p style=\"margin: 0;padding: 5px 0 !important;display: inline;white-space: pre-wrap !important;\">";

    /**
     * INSERT gets +, DELETE gets -, and every other type, including any not listed, gets a
     * non-breaking space so the prefix cell keeps its width.
     */
    static void textColumnPrefixLine(StringBuilder sb, ColumnType colType) {
        switch (colType) {
            case INSERT:
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, COLUMN_TYPE_COLOR_MAPPING.get(colType), "+"));
                break;

            case DELETE:
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, COLUMN_TYPE_COLOR_MAPPING.get(colType), "-"));
                break;

            case VOID:
            case HIDDEN:
            case COMMON:
            case CHANGE:
            default:
                sb.append(String.format(TEXT_COLUMN_PREFIX_TEMPLATE, COLUMN_TYPE_COLOR_MAPPING.get(colType), "&nbsp;"));
                break;
        }
    }

    static void openTableTag(StringBuilder sb) {
        sb.append(TABLE_OPEN_TAG);
    }

    static void openTextRowTag(StringBuilder sb) {
        sb.append(ROW_OPEN_TAG);
    }

    static void openNumberColumnTag(StringBuilder sb) {
        sb.append(NUMBER_COLUMN_OPEN_TAG);
    }

    static void openTextColumnTag(StringBuilder sb, ColumnType colType) {
        sb.append(String.format(TEXT_COLUMN_OPEN_TAG, COLUMN_TYPE_COLOR_MAPPING.get(colType)));
    }

    static void closeTableTag(StringBuilder sb) {
        sb.append("</table>");
    }

    static void closeTextRowTag(StringBuilder sb) {
        sb.append("</tr>");
    }

    static void closeNumberColumnTag(StringBuilder sb) {
        sb.append("</span></p></td>");
    }

    static void closeTextColumnTag(StringBuilder sb) {
        sb.append("</p></td>");
    }

    static void emptyCharColumn(StringBuilder sb) {
        sb.append(EMPTY_LINE_TAG_INLINE);
    }
}
