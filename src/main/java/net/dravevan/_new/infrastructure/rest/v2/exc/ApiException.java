package net.dravevan._new.infrastructure.rest.v2.exc;

import org.springframework.http.HttpStatus;

/**
 * A REST API failure with the HTTP status it is answered with; GlobalRestExceptionResolver turns it into the
 * response.
 */
public class ApiException extends RuntimeException {

    private static final long serialVersionUID = -2741254874569023652L;

    private final HttpStatus httpStatus;

    public ApiException(final HttpStatus httpStatus, final String message) {
        super(message);
        this.httpStatus = httpStatus;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
