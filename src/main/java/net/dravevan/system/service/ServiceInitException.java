package net.dravevan.system.service;

import net.dravevan.DravevanException;
import net.dravevan.unsorted.ErrorCode;

/**
 * Thrown when a service cannot be initialized; the state manager logs it and leaves the service stopped.
 */
public class ServiceInitException extends DravevanException {

    private static final long serialVersionUID = 3027946515468316311L;

    public ServiceInitException(final String message) {
        super(message);
    }

    public ServiceInitException(final String message, final ErrorCode errorCode) {
        super(message, errorCode);
    }

    public ServiceInitException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
