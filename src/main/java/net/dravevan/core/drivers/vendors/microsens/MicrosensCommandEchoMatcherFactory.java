/*
 * Builds expectit matchers that recognise the device's echo of a dotted command such as Sh.AC,
 * even where the echo does not repeat it verbatim. The command is split at '.' when a matcher is
 * created. Each match attempt takes the first line of input, strips all whitespace from it and
 * searches it with a regex built from the parts. On success the untrimmed line is the match, and
 * commands without a dot never match.
 */
package net.dravevan.core.drivers.vendors.microsens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.SimpleResult;
import net.dravevan.core.cli.interaction.util.matchers.AbstractCommandEchoMatcherFactory;
import net.dravevan.core.cli.util.MatchResult;
import net.dravevan.core.cli.util.MatcherConstants;

import org.springframework.util.StringUtils;

final class MicrosensCommandEchoMatcherFactory extends AbstractCommandEchoMatcherFactory {

    private final String splitChar;
    private final String splitAt;

    public MicrosensCommandEchoMatcherFactory() {
        this.splitChar = ".";
        // Escaped because String.split takes a regex, and an unescaped dot would match every
        // character.
        this.splitAt = "\\" + splitChar;
    }

    @Override
    protected Matcher<Result> buildMatcher(String command) {
        return new MicrosensCommandEchoMatcher(command);
    }

    final class MicrosensCommandEchoMatcher implements Matcher<Result> {

        ArrayList<String> cmdCommandParts = new ArrayList<>();
        String anyCharRegex = ".{0,20}";

        public MicrosensCommandEchoMatcher(String command) {
            if (command.contains(splitChar)) {
                cmdCommandParts.addAll(
                        Arrays.stream(command.split(splitAt))
                                .collect(Collectors.toList()));
            } else
                cmdCommandParts = null;
        }

        @Override
        public Result matches(String input, boolean isEof) {
            MatchResult result = getMatch(input);

            return result.isSuccessful ? SimpleResult.success(input, "", result.match) : SimpleResult.failure(input, false);
        }

        private MatchResult getMatch(String input) {
            if (cmdCommandParts == null || !input.contains("."))
                return new MatchResult(false, null);

            //-> everything after newline is not part of input; helps to reduce search
            java.util.regex.Matcher matcher = MatcherConstants.NEWLINE_REGEX.matcher(input);
            if (matcher.find())
                input = input.substring(0, matcher.start());
            String originalInput = input;
            input = StringUtils.trimAllWhitespace(input);

            StringBuilder echoCommandRegex = new StringBuilder();
            for (String cmdCommandPart : cmdCommandParts) {
                char[] charArray = cmdCommandPart.toCharArray();

                for (int i = 0; i < charArray.length; i++) {
                    char c = charArray[i];
                    // A character gets '.{0,20}' after it when it ends its part or the next
                    // character is uppercase. For example, parts Sh and AC give
                    // Sh.{0,20}A.{0,20}C.{0,20}, where the gap after h also covers the echoed dot.
                    if (i + 1 < charArray.length && !isCharUppercase(charArray[i + 1]))
                        echoCommandRegex.append(c);
                    else
                        echoCommandRegex.append(c).append(anyCharRegex);
                }
            }

            java.util.regex.Matcher m = Pattern.compile(echoCommandRegex.toString()).matcher(input);
            // find accepts the pattern anywhere in the trimmed line, such as after a prompt. The
            // match reported is the whole untrimmed first line, not only the span found.
            if (m.find())
                return new MatchResult(true, originalInput);
            else
                return new MatchResult(false, null);
        }

        private boolean isCharUppercase(char c) {
            return Character.isUpperCase(c);
        }
    }
}
