/*
 * Exception that reports a missing group with the caller's message under HTTP 500 status.
 */
package net.dravevan._new.infrastructure.rest.v2.exc;

import org.springframework.http.HttpStatus;

public class GroupNotFoundException extends ApiException {

    public GroupNotFoundException(final String message) {
        super(HttpStatus.INTERNAL_SERVER_ERROR, message);
    }

}
