package net.dravevan._new.infrastructure.rest.common.resolver;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.dravevan._new.infrastructure.rest.common.matcher.CaseInsensitiveAntPathMatcher;

import org.springframework.util.PathMatcher;

public interface IDravevanAPIResolver {

    PathMatcher MATCHER = new CaseInsensitiveAntPathMatcher();

    Set<String> REST_API_PATHS = Collections.unmodifiableSet(Sets.newHashSet(
            "/api", "/api/**",
            "/api/v2", "/api/v2/**",
            "/api/v3", "/api/v3/**"));

    /**
     * Check if provided HttpServletRequest is a Dravevan REST API invocation.
     *
     * @param request HttpServletRequest
     * @return true if provided request is a Dravevan REST API request, false otherwise
     */
    static boolean isAPIRequest(final HttpServletRequest request) {
        // A missing request is never an API request.
        if (request == null) {
            return false;
        }

        // The full request URI is matched, so any context path is part of the string the patterns
        // see.
        final String servletPath = request.getRequestURI();
        for (String pattern : REST_API_PATHS) {
            if (MATCHER.match(pattern, servletPath)) {
                return true;
            }
        }

        return false;
    }

}
