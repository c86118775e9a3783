/*
 * Exception that passes a caller-chosen HTTP status and message straight to ApiException.
 */
package net.dravevan._new.infrastructure.rest.v2.exc;

import org.springframework.http.HttpStatus;

public class BadStateException extends ApiException {

    public BadStateException(final HttpStatus httpStatus, final String message) {
        super(httpStatus, message);
    }
}
