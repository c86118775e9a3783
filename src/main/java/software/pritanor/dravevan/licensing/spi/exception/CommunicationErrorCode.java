package software.pritanor.dravevan.licensing.spi.exception;

/**
 * Defines possible errors in communication with the licensing portal. Not to be confused with {@link LicenseKeyErrorCode}.
 *
 */
public enum CommunicationErrorCode {
    /**
     * Problems in the exchange with the licensing portal itself, not with the key being checked.
     */
    REQUEST_DATA_MALFORMED,
    RESPONSE_DATA_MALFORMED,
    RESOURCE_CONCURRENT_MODIFICATION,
    /**
     * Error fired when an unknown error occurs on the licensing portal
     */
    SERVER_ERROR,
}
