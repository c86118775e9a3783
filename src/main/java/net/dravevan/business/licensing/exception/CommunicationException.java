/*
 * LicensingException subtype that tags a communication failure with a CommunicationErrorCode. Both
 * constructors hand the message, and optionally the cause, to the parent, then store the code,
 * which never changes afterwards.
 */
package net.dravevan.business.licensing.exception;

import lombok.NonNull;

/**
 * Exception thrown when a communication error occurs, described by a {@link CommunicationErrorCode}.
 */
public class CommunicationException extends LicensingException {

    @NonNull
    private final CommunicationErrorCode communicationErrorCode;

    public CommunicationException(String message, CommunicationErrorCode errorCode) {
        super(message);

        this.communicationErrorCode = errorCode;
    }

    /**
     * Use this form to keep the underlying failure chained as the cause.
     */
    public CommunicationException(String message, CommunicationErrorCode errorCode, Throwable cause) {
        super(message, cause);

        this.communicationErrorCode = errorCode;
    }

    @NonNull
    public CommunicationErrorCode getCommunicationErrorCode() {
        return this.communicationErrorCode;
    }
}
