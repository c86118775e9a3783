/*
 * Shared support for error handlers: it decides whether a failed request is worth reporting and
 * builds the error response. isRelevantRequest recovers the original path, following a forward to
 * /error, and rejects paths that match a small ignore list. handleInternal then picks the response
 * format from the Accept header: a JSON ApiError body, a plain-text message, or an empty body
 * carrying only the status. The path matcher and the pattern list are static and shared by every
 * subclass.
 */
package net.dravevan._new.infrastructure.rest.common.handler.api;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

import net.dravevan._new.infrastructure.rest.v2.data.api.ApiError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

abstract class AbstractErrorHandlingSupport {

    private static final Logger log = LoggerFactory.getLogger(AbstractErrorHandlingSupport.class);

    private static final PathMatcher pathMatcher = new AntPathMatcher();
    private static final Collection<String> IRRELEVANT_PATH_PATTERNS = Collections.unmodifiableList(Arrays.asList("/robots.txt"));

    private boolean acceptMediaType(HttpServletRequest request, MediaType requiredMediaType) {
        String acceptMediaTypes = request.getHeader(HttpHeaders.ACCEPT);
        return (acceptMediaTypes == null || acceptMediaTypes.isEmpty() || acceptMediaTypes.contains("*/*") || acceptMediaTypes.contains(requiredMediaType.toString()))
                && !request.getRequestURI().contains(".");
    }

    boolean isRelevantRequest(HttpServletRequest request) {
        log.debug("checking if path is relevant to API");
        String originalPath;
        // A request forwarded to /error carries the client's original URI in the
        // FORWARD_REQUEST_URI attribute, so that path is checked instead of /error itself.
        if (request.getRequestURI().equals("/error")) {
            Object path = request.getAttribute(RequestDispatcher.FORWARD_REQUEST_URI);
            // direct requests to /error carry no forward attribute
            originalPath = path != null ? path.toString() : request.getRequestURI();
        } else {
            originalPath = request.getRequestURI();
        }
        // The request is relevant only if no ignore pattern matches; with /robots.txt as the only
        // pattern, a failed /robots.txt request counts as irrelevant.
        return IRRELEVANT_PATH_PATTERNS.stream().noneMatch(pattern -> {
            log.debug("Matching original request path {}", originalPath);
            boolean match = pathMatcher.match(pattern, originalPath);
            log.debug("Path matched {}", match);
            return match;
        });
    }

    ResponseEntity<?> handleInternal(HttpServletRequest request, HttpStatus status, final String message) {
        return handleInternal(request, status, message, true);
    }

    ResponseEntity<?> handleInternal(HttpServletRequest request, HttpStatus status, final String message, boolean verboseLogging) {
        if (acceptMediaType(request, MediaType.APPLICATION_JSON)) {
            // return an API error object
            log.info("Returning '{}' http code, message: '{}'", status.value(), message);
            return ResponseEntity
                    .status(status)
                    .contentType(MediaType.APPLICATION_JSON_UTF8)
                    .body(new ApiError(status, message));
        } else if (acceptMediaType(request, MediaType.TEXT_PLAIN)) {
            // verboseLogging only silences these warn logs; the JSON branch always logs at info
            // level.
            if (verboseLogging) {
                log.warn("Returning '{}' http code, message: '{}', media type text/plain", status.value(), message);
            }
            return ResponseEntity
                    .status(status)
                    .contentType(MediaType.TEXT_PLAIN)
                    .body(message);
        } else {
            if (verboseLogging) {
                log.warn("Returning {} http code, message {}, with no body", status.value(), message);
            }
            return ResponseEntity.status(status)
                    .build();
        }
    }
}
