package net.dravevan.core.cli.constants.patterns;

import java.util.regex.Pattern;

import lombok.Builder;

/**
 * Builds the pattern of a "press Ctrl+X to continue" request. Group 1 is the letter to combine
 * with Ctrl; "Press CTRL-Z to continue" yields "Z".
 */
@Builder
public final class CtrlPlusCharPatternBuilder {

    private static final String REGEX = "(?i)(?:press )?.?ctrl.?(?:\\+|-| )?.?([a-z]).?\\b ?.{0,16} ?to (?:continue|accept).*";

    /**
     * Whether the request must end the input.
     */
    private final boolean addDollar;

    public Pattern getPattern() {
        return Pattern.compile(addDollar ? REGEX + "$" : REGEX);
    }
}
