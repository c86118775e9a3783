package net.dravevan.business.core.common.connection;

/**
 * Partial reason of why a zone can be in an invalid state.
 */
public enum InvalidStateReason {
    INVALID_CONFIG,

    NX_PROXY_OBJECT_AGENT_NOT_AVAILABLE,

    NX_PROXY_OBJECT_TCP_PROXY_NOT_ALLOWED,

    NX_SERVER_AGENT_CONNECTION_ERROR,

    NX_INCOMPATIBLE_OPERATION,

    NX_ACCESS_DENIED,

    NX_PROXY_OBJECT_NOT_FOUND,

    NX_ZONE_PROXY_NOT_AVAILABLE,

    NX_OPERATION_TIMED_OUT,

    /**
     * New constants belong after this one so the ordinals of the existing constants stay the same.
     */
    NX_ERROR
}
