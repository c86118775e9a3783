package net.dravevan.core.cli.interaction.util.matchers.prompt;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.SimpleResult;

/**
 * Matches a prompt at the end of the input unless another prompt matches there too; it tells the
 * source mode prompt from a target mode prompt its regex would also accept.
 */
public final class ConditionalTailingRegexp implements Matcher<Result> {

    private final TailingRegexp regex;
    private final TailingRegexp exceptRegex;

    public ConditionalTailingRegexp(String regex, String exceptRegex) {
        this.regex = new TailingRegexp(regex);
        this.exceptRegex = new TailingRegexp(exceptRegex);
    }

    @Override
    public Result matches(String input, boolean isEof) {
        final Result result = regex.matches(input, isEof);
        if (result.isSuccessful() && exceptRegex.matches(input, isEof).isSuccessful()) {
            return SimpleResult.failure(input, false);
        }
        return result;
    }
}
