package net.dravevan.core.drivers.cli.configurations;

import java.util.List;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Singular;

import net.dravevan.core.util.pair.UnmodifiablePair;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;

/**
 * Discovery phase 2: the commands a driver runs on the device and what their outputs score.
 */
@Getter
@Builder
public final class Phase2Configuration {

    @Singular("p2check")
    private final List<P2Check> p2checks;
    private final boolean requiresEnable;
    private final boolean requiresConfigure;
    /**
     * Commands entering and leaving the CLI section the checks run in, null for none.
     */
    private final UnmodifiablePair<String, String> cliSectionSpec;

    /**
     * A command, the matcher taking the model out of its output and what a match scores. A check
     * with a required regex counts only when that regex is also found; a check without a matcher
     * only requires its regex.
     */
    @Getter
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public static final class P2Check {

        private final String command;
        private final Matcher<Result> matcher;
        private final int potentialOnMatch;
        private final Pattern requiredRegex;

        public static P2Check match(String command, Matcher<Result> matcher, int potentialOnMatch) {
            return new P2Check(command, matcher, potentialOnMatch, null);
        }

        public static P2Check matchAndFind(String command, Matcher<Result> matcher, int potentialOnMatch, Pattern requiredRegex) {
            return new P2Check(command, matcher, potentialOnMatch, requiredRegex);
        }
    }
}
