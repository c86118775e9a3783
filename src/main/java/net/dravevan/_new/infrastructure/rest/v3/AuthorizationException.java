package net.dravevan._new.infrastructure.rest.v3;

/*
 * This shouldn't return any headers/cookies/messages, just HTTP 403
 */
public class AuthorizationException extends Exception {

    /**
     * ApiV3SecurityControllerAdvice maps this type to HTTP 403 with a detail-free body.
     */
    private static final long serialVersionUID = -99578432080557591L;

}
