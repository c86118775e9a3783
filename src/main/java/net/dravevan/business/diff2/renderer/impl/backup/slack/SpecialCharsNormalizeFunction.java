package net.dravevan.business.diff2.renderer.impl.backup.slack;

import java.util.function.Function;

/**
 * Restores the characters the diff row generator escapes for HTML ("&lt;" and "&gt;"), so a
 * plain-text diff shows the lines as they are in the backup.
 */
enum SpecialCharsNormalizeFunction implements Function<String, String> {

    INSTANCE;

    @Override
    public String apply(String line) {
        return line.replace("&lt;", "<").replace("&gt;", ">");
    }
}
