package net.dravevan.core.drivers.cli.configurations;

import java.util.List;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Singular;

/**
 * Discovery phase 1: what a driver scores in the data a device sends before any command.
 */
@Getter
@Builder
public final class Phase1Configuration {

    private final boolean checkPrompt;
    private final int promptPotential;
    @Singular("optionalRegex")
    private final List<P1RegexCheck> optionalRegex;
    /**
     * Null when the driver has none; each one must match.
     */
    private final List<P1RegexCheck> requiredRegex;

    /**
     * A regex and what its match adds to the score.
     */
    @Getter
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public static final class P1RegexCheck {

        private final Pattern regex;
        private final int potentialOnMatch;

        public static P1RegexCheck find(Pattern regex, int potentialOnMatch) {
            return new P1RegexCheck(regex, potentialOnMatch);
        }
    }
}
