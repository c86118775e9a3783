package net.dravevan.business.sync;

import net.dravevan.DravevanException;

/**
 * Thrown when a device or license sync fails, including invalid sync requests.
 */
public class SyncException extends DravevanException {

    public SyncException(String message) {
        super(message);
    }

    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
