package net.dravevan.core.cli.interaction.util.matchers.echo;

import java.util.regex.Pattern;

import net.dravevan.core.cli.interaction.util.matchers.AbstractCommandEchoMatcherFactory;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;

/**
 * The command echoed and followed by a bell, the device refusing to complete it.
 */
public final class BellEndingMatcherFactory extends AbstractCommandEchoMatcherFactory {

    @Override
    protected Matcher<Result> buildMatcher(String command) {
        return Matchers.regexp(Pattern.compile(Pattern.quote(command) + "\\h{0,3}\\x07[\\h\\x07]{0,3}$"));
    }
}
