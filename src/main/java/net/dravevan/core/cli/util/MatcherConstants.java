package net.dravevan.core.cli.util;

import java.util.regex.Pattern;

/**
 * Patterns shared by the matchers.
 */
public final class MatcherConstants {

    public static final Pattern NEWLINE_REGEX = Pattern.compile("\\r\\n|\\n|\\r");

    private MatcherConstants() {
    }
}
