package net.dravevan.core.cli.formatting;

import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;

/**
 * Cleans up text read from a device terminal.
 */
public final class CliOutputFormatter {

    private static final Pattern LINE_ENDINGS = Pattern.compile("\\r\\n|\\n\\r|\\r");
    private static final Pattern BEGINNING_EMPTY_LINES = Pattern.compile("^(?:\\h*\\n)+");
    private static final Pattern ENDING_EMPTY_LINES = Pattern.compile("(?:\\n\\h*)+$");

    private CliOutputFormatter() {
    }

    /**
     * Filtering applied to all collected output: terminal formatting sequences and other control
     * characters are removed, and line endings are made "\n" when asked.
     */
    public static String cliOutputCollectionFiltering(String data, boolean normalizeLineEndings) {
        String filtered = stripVt100Characters(data);
        filtered = CliConstants.NON_PRINTABLE_CHARACTER.matcher(filtered).replaceAll("");
        return normalizeLineEndings ? normalizeLineEndings(filtered) : filtered;
    }

    public static String normalizeLineEndings(String data) {
        return LINE_ENDINGS.matcher(data).replaceAll("\n");
    }

    public static String stripVt100Characters(String data) {
        return CliConstants.VT100_CONTROL_CHARACTER_FORMATTING.matcher(data).replaceAll("");
    }

    public static String trimBeginningEmptyLines(String data) {
        return BEGINNING_EMPTY_LINES.matcher(data).replaceFirst("");
    }

    /**
     * Removes the empty lines at the beginning and at the end.
     */
    public static String trimEmptyLines(String data) {
        return ENDING_EMPTY_LINES.matcher(trimBeginningEmptyLines(data)).replaceFirst("\n");
    }

    /**
     * Removes what follows the last line break, such as a trailing prompt.
     */
    public static String trimEndToLastNewline(String data) {
        final int lastNewline = data.lastIndexOf('\n');
        return lastNewline < 0 ? data : data.substring(0, lastNewline + 1);
    }

    /**
     * Removes the first line and its line break.
     */
    public static String trimFirstLine(String data) {
        final int firstNewline = data.indexOf('\n');
        return firstNewline < 0 ? "" : data.substring(firstNewline + 1);
    }
}
