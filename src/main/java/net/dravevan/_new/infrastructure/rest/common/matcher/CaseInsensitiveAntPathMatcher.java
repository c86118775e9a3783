package net.dravevan._new.infrastructure.rest.common.matcher;

import org.springframework.util.AntPathMatcher;

/**
 * Implementation of a basic Spring's Matcher and interface that is case-insensitive.
 */
public class CaseInsensitiveAntPathMatcher extends AntPathMatcher {

    public CaseInsensitiveAntPathMatcher() {
        this.setCaseSensitive(false);
        this.setCachePatterns(true);
    }
}
