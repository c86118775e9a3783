package net.dravevan.core.cli.interaction.util.matchers.echo;

import java.util.regex.Pattern;

import net.dravevan.core.cli.interaction.util.matchers.AbstractCommandEchoMatcherFactory;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;

/**
 * The words of the command echoed with other whitespace between them, up to the end of the line.
 */
public final class WsSeparatedStringMatcherFactory extends AbstractCommandEchoMatcherFactory {

    @Override
    protected Matcher<Result> buildMatcher(String command) {
        final StringBuilder regex = new StringBuilder();
        for (String word : command.trim().split("\\s+")) {
            if (regex.length() > 0) {
                regex.append("\\h+");
            }
            regex.append(Pattern.quote(word));
        }
        return Matchers.regexp(Pattern.compile(regex + "\\h*(?:\\r\\n|\\n\\r|\\n|\\r)"));
    }
}
