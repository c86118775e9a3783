package net.dravevan.core.cli.formatting;

/**
 * Removes the character a terminal inserts where it wraps a line wider than itself.
 */
public final class ExceedingTerminalWidthCharRemover {

    private ExceedingTerminalWidthCharRemover() {
    }

    /**
     * In each line, the given character at every multiple of the terminal width is removed.
     */
    public static String removeCharacterOnCliWidth(String data, int cliTerminalWidth, char inserted) {
        if (cliTerminalWidth <= 0) {
            return data;
        }
        final StringBuilder sb = new StringBuilder(data.length());
        int column = 0;
        for (int i = 0; i < data.length(); i++) {
            final char c = data.charAt(i);
            if (c == '\n') {
                column = 0;
                sb.append(c);
                continue;
            }
            if (column > 0 && column % cliTerminalWidth == 0 && c == inserted) {
                column = 0;
                continue;
            }
            sb.append(c);
            column++;
        }
        return sb.toString();
    }
}
