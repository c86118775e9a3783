package net.dravevan._new.infrastructure.rest.common;

import org.springframework.core.Ordered;

/**
 * Lower values run first in Spring ordering; these fix which handler sees an exception first.
 */
public interface ExceptionHandlerPriority {

    /**
     * v3 authentication security handler. Has the highest priority.
     */
    int API_V3_AUTHENTICATION_SECURITY_HANDLER = Ordered.HIGHEST_PRECEDENCE;
    /**
     * Request exception handler for Vaadin-frontend originating requests
     */
    int VAADIN_REQUEST_EXCEPTION_HANDLER = -1;
    /**
     * Global request exception resolver, ordered after the other handlers.
     */
    int GLOBAL_REQUEST_EXCEPTION_RESOLVER = Ordered.LOWEST_PRECEDENCE - 100;
}
