package net.dravevan.unsorted;

import net.dravevan.DravevanException;

/**
 * Thrown when backups cannot be packed into a zip archive; the message may be null, the cause then carries it.
 */
public class ZipException extends DravevanException {

    private static final long serialVersionUID = -6180377206548853457L;

    public ZipException(final Throwable cause) {
        super(cause);
    }

    public ZipException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
