package net.dravevan.core.cli.interaction.util.matchers;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.SimpleResult;

/**
 * Succeeds when the wrapped matcher does, but leaves the input in the buffer, so it only tells
 * whether the data is there.
 */
public final class NonConsumingMatcher implements Matcher<Result> {

    private final Matcher<?> matcher;

    private NonConsumingMatcher(Matcher<?> matcher) {
        this.matcher = matcher;
    }

    public static NonConsumingMatcher from(Matcher<?> matcher) {
        return new NonConsumingMatcher(matcher);
    }

    @Override
    public Result matches(String input, boolean isEof) {
        return matcher.matches(input, isEof).isSuccessful()
                ? SimpleResult.success(input, "", "")
                : SimpleResult.failure(input, false);
    }
}
