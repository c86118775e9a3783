/*
 * Carries a CommunicationErrorCode alongside the message and optional cause of a
 * LicensingException, so callers can tell communication failures apart by code; the getter returns
 * whichever code the constructor received.
 */
package software.pritanor.dravevan.licensing.spi.exception;

import lombok.NonNull;

public class CommunicationException extends LicensingException {

    @NonNull
    private final CommunicationErrorCode communicationErrorCode;

    public CommunicationException(String message, CommunicationErrorCode errorCode) {
        super(message);
        this.communicationErrorCode = errorCode;
    }

    public CommunicationException(String message, CommunicationErrorCode errorCode, Throwable cause) {
        super(message, cause);
        this.communicationErrorCode = errorCode;
    }

    @NonNull
    public CommunicationErrorCode getCommunicationErrorCode() {
        return this.communicationErrorCode;
    }

}
