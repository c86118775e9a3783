package net.dravevan._new.infrastructure.rest.v3;

/*
 * This shouldn't return any headers/cookies/messages, just HTTP 401
 */
public final class AuthenticationException extends Exception {

    /**
     * ApiV3SecurityControllerAdvice maps this type to HTTP 401 with a detail-free body.
     */
    private static final long serialVersionUID = -5893125208269761720L;

}
