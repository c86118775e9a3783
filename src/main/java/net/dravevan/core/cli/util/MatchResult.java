package net.dravevan.core.cli.util;

import lombok.RequiredArgsConstructor;

/**
 * Outcome of a custom echo match: whether it matched, and the matched text.
 */
@RequiredArgsConstructor
public final class MatchResult {

    public final boolean isSuccessful;
    public final String match;
}
