package net.dravevan.core.cli.interaction.util.matchers;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;

/**
 * Makes the matcher that recognises how a device echoes a sent command.
 */
public abstract class AbstractCommandEchoMatcherFactory {

    public Matcher<Result> from(String command) {
        return buildMatcher(command);
    }

    protected abstract Matcher<Result> buildMatcher(String command);
}
