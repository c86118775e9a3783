package net.dravevan._new;

import net.dravevan.common.lang.ComponentErrorCodes;

/**
 * API token module error codes
 */
public enum TokenModuleErrorCodes implements ComponentErrorCodes {

    /**
     * This code has no entry in HttpStatusCodeResolver, so resolve() returns 520 for it.
     */
    API_TOKEN_NOT_GENERATED
    ;
}
