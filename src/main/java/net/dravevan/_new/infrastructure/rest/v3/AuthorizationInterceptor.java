package net.dravevan._new.infrastructure.rest.v3;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Overrides nothing, so the interface's default preHandle returns true.
 */
public class AuthorizationInterceptor implements HandlerInterceptor {

    /*
     * Placeholder for authorization checks; currently every request is allowed through.
     */

}
