package net.dravevan.common.exception;

import net.dravevan.unsorted.ErrorCode;

/**
 * Checked exception of the service layer. The error code is null unless a constructor sets it.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = -3202428813466367478L;

    private final ErrorCode errorCode;

    public ServiceException(final String message) {
        this(message, (ErrorCode) null);
    }

    public ServiceException(final String message, final Throwable cause) {
        super(message, cause);
        this.errorCode = null;
    }

    public ServiceException(final String message, final ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
