package net.dravevan.business.licensing.exception;

/**
 * Possible reasons why {@link CommunicationException} was thrown.
 */
public enum CommunicationErrorCode {

    /**
     * Request data were malformed or invalid.
     */
    REQUEST_DATA_MALFORMED,

    /**
     * Response data were malformed or invalid.
     */
    RESPONSE_DATA_MALFORMED,

    /**
     * Concurrent modification of the resource.
     */
    RESOURCE_CONCURRENT_MODIFICATION,

    /**
     * Generic server error.
     */
    SERVER_ERROR

}
