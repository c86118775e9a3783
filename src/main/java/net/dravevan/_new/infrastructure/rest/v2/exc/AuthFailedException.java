/*
 * Exception that passes HTTP 401 and a fixed authentication-failure message to ApiException.
 */
package net.dravevan._new.infrastructure.rest.v2.exc;

import org.springframework.http.HttpStatus;

public class AuthFailedException extends ApiException {

    public AuthFailedException() {
        super(HttpStatus.UNAUTHORIZED, "Authentication failed");
    }
}
