/*
 * Supplies the regex that recognises a numbered Metaswitch command menu, capturing in group 1 the
 * number of its CLI or OK entry.
 */
package net.dravevan.core.cli.menu.registry;

import java.util.regex.Pattern;

/**
 * Definition for Metaswitch menu used in CLI emulation.
 *
 */
public final class MetaswitchMenu extends AbstractMenuDefinition {

    /**
     * Matches CRLF, CR or LF, with CRLF tried first so that a two-character line ending counts as
     * one break.
     */
    private static final String NEW_LINE = "(?:\\r\\n|\\r|\\n)";
    private static final Pattern REGEX = Pattern.compile(
            "(?im)" +
                    "^.*?" +
                    "(?:select|verify).+?command.*?" + NEW_LINE +
                    "(?:.*" + NEW_LINE + ")?" +
                    "(?:^\\h*\\d+\\h.*?" + NEW_LINE + ")*?" +
                    "^\\h*(\\d+)\\h+\\*?" +
                    "(?:CLI\\h*Command Line Interface|OK\\h*Execute this command)" +
                    "(?s).+[:*]\\h?(?-m)$");

    public MetaswitchMenu() {
        super(REGEX);
    }
}
