/*
 * Helpers for error handlers that decide whether a request concerns the API and shape the error
 * response to what the client accepts. isRelevantRequest drops paths such as /robots.txt, matching
 * the pre-forward URI when the container has forwarded to /error. handleInternal tries JSON, then
 * plain text, then a bodiless response, using one Accept-header check for each.
 */
package net.dravevan._new.infrastructure.rest.common.handler.api;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import net.dravevan._new.infrastructure.rest.v2.data.api.ApiError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

abstract class ErrorHandlingSupport {

    private static final Logger log = LoggerFactory.getLogger(ErrorHandlingSupport.class);
    private static final PathMatcher pathMatcher = new AntPathMatcher();

    /**
     * Ant-style patterns; a request whose original path matches any of them is not relevant.
     */
    private static final Collection<String> IRRELEVANT_PATH_PATTERNS = Collections.unmodifiableList(
            Arrays.asList("/robots.txt"));

    private boolean acceptMediaType(HttpServletRequest request, MediaType requiredMediaType) {
        final String acceptMediaTypes = request.getHeader("Accept");

        return (acceptMediaTypes == null || acceptMediaTypes.isEmpty() || acceptMediaTypes.contains("*/*")
                || acceptMediaTypes.contains(requiredMediaType.toString()))
                // requests for paths containing a '.' (e.g. file names) never match
                && !request.getRequestURI()
                .contains(".");
    }

    boolean isRelevantRequest(HttpServletRequest request) {
        log.debug("checking if path is relevant to API");
        return IRRELEVANT_PATH_PATTERNS.stream()
                .noneMatch(pattern -> {
                    final String originalPath;

                    // Set by the servlet container on a forward and holds the URI the client first
                    // asked for, e.g. /robots.txt when the error page is reached at /error.
                    final Object forwardedUri = request.getAttribute("javax.servlet.forward.request_uri");
                    if (request.getRequestURI()
                            .equals("/error") && forwardedUri != null) {
                        originalPath = forwardedUri.toString();
                    } else {
                        originalPath = request.getRequestURI();
                    }

                    log.debug("Matching original request path {}", originalPath);
                    final boolean match = pathMatcher.match(pattern, originalPath);
                    log.debug("Path matched {}", match);

                    return match;
                });
    }

    /**
     * Same as the four-argument form with verboseLogging set to true.
     */
    ResponseEntity<?> handleInternal(HttpServletRequest request, HttpStatus status, String message) {
        return this.handleInternal(request, status, message, true);
    }

    /**
     * The JSON branch logs at info whatever verboseLogging says; only the text and bodiless
     * branches are silenced by it. Because JSON is checked first, a wildcard Accept header gets a
     * JSON ApiError body.
     */
    ResponseEntity<?> handleInternal(HttpServletRequest request, HttpStatus status, String message,
                                     boolean verboseLogging) {
        // JSON / REST based response
        if (acceptMediaType(request, MediaType.APPLICATION_JSON)) {
            // JSON response
            log.info("Returning '{}' http code, message: '{}'", status.value(), message);

            return ResponseEntity.status(status)
                    .contentType(MediaType.APPLICATION_JSON_UTF8)
                    .body(new ApiError(status, message));
        }

        // PLAIN TEXT / Non REST based response
        if (acceptMediaType(request, MediaType.TEXT_PLAIN)) {
            if (verboseLogging) {
                log.warn("Returning '{}' http code, message: '{}', media type text/plain", status.value(), message);
            }

            return ResponseEntity.status(status)
                    .contentType(MediaType.TEXT_PLAIN)
                    .body(message);
        }

        // anything else
        if (verboseLogging) {
            log.warn("Returning {} http code, message {}, with no body", status.value(), message);
        }

        // Reached when neither JSON nor text is accepted or the URI holds a dot: status only, with
        // no body or content type.
        return ResponseEntity.status(status).build();
    }
}
