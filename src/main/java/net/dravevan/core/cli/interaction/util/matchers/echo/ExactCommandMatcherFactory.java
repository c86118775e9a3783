package net.dravevan.core.cli.interaction.util.matchers.echo;

import java.util.regex.Pattern;

import net.dravevan.core.cli.interaction.util.matchers.AbstractCommandEchoMatcherFactory;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;

/**
 * The command echoed as sent, up to the end of its line.
 */
public final class ExactCommandMatcherFactory extends AbstractCommandEchoMatcherFactory {

    @Override
    protected Matcher<Result> buildMatcher(String command) {
        return Matchers.regexp(Pattern.compile(Pattern.quote(command) + "\\h*(?:\\r\\n|\\n\\r|\\n|\\r)"));
    }
}
