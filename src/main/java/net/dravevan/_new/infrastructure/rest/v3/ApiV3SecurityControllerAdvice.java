/*
 * Converts authentication and authorization exceptions raised during v3 request handling into bare
 * error responses. The single handler logs the request, chooses a status by exception type, and
 * delegates to a helper that builds the response. Highest precedence puts this advice ahead of
 * other controller advice for these exception types.
 */
package net.dravevan._new.infrastructure.rest.v3;

import javax.servlet.http.HttpServletRequest;

import net.dravevan._new.ErrorResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE)
public class ApiV3SecurityControllerAdvice {

    private static final Logger log = LoggerFactory.getLogger(ApiV3SecurityControllerAdvice.class);

    @ExceptionHandler({AuthenticationException.class, AuthorizationException.class})
    public ResponseEntity<?> handleExceptions(final HttpServletRequest request, final Exception exc) {
        // SLF4J treats the trailing exception as the throwable, so its stack trace is logged after
        // the three placeholders are filled.
        log.warn("Handling security exception, endpoint = '{}' method = '{}', from '{}'", request.getRequestURI(), request.getMethod(), request.getRemoteAddr(), exc);

        // Any failure while choosing or building the response is logged and downgraded to a 500.
        try {
            if (exc instanceof AuthenticationException) {
                return doHandleExceptions(HttpStatus.UNAUTHORIZED);
            } else if (exc instanceof AuthorizationException) {
                return doHandleExceptions(HttpStatus.FORBIDDEN);
            }

            return doHandleExceptions(HttpStatus.INTERNAL_SERVER_ERROR);

        } catch (final Exception unhandledExc) {
            log.warn("Exception handling failed", unhandledExc);

            return doHandleExceptions(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    private ResponseEntity<?> doHandleExceptions(final HttpStatus status) {
        log.info("Returning http code = '{}'", status.value());
        // Every status gets the same body, an ErrorResponse built with no arguments.
        return ResponseEntity.status(status).body(new ErrorResponse());
    }

}
