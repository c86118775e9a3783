package net.dravevan.core.cli.interaction.util.matchers.echo;

import java.util.regex.Pattern;

import net.dravevan.core.cli.interaction.util.matchers.AbstractCommandEchoMatcherFactory;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;

/**
 * A line starting with the first word of the command, for devices that rewrite the rest of the echo.
 */
public final class WordStartMatcherFactory extends AbstractCommandEchoMatcherFactory {

    @Override
    protected Matcher<Result> buildMatcher(String command) {
        final String firstWord = command.trim().split("\\s+")[0];
        return Matchers.regexp(Pattern.compile(Pattern.quote(firstWord) + "[^\\r\\n]*(?:\\r\\n|\\n\\r|\\n|\\r)"));
    }
}
