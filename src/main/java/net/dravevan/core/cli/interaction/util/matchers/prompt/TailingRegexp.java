package net.dravevan.core.cli.interaction.util.matchers.prompt;

import java.util.regex.Pattern;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;

/**
 * Matches a regex only where its match ends the input received so far, as a prompt does.
 */
public final class TailingRegexp implements Matcher<Result> {

    private final Matcher<Result> matcher;

    public TailingRegexp(Pattern regex) {
        this.matcher = Matchers.regexp(Pattern.compile("(?:" + regex.pattern() + ")$", regex.flags()));
    }

    public TailingRegexp(String regex) {
        this(Pattern.compile(regex));
    }

    @Override
    public Result matches(String input, boolean isEof) {
        return matcher.matches(input, isEof);
    }

    @Override
    public String toString() {
        return "TailingRegexp(" + matcher + ")";
    }
}
