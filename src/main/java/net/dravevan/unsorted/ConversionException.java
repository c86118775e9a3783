/*
 * Signals a conversion failure, passing either a message or an underlying cause through to the
 * shared base exception.
 */
package net.dravevan.unsorted;

import net.dravevan.DravevanException;

public class ConversionException extends DravevanException {

    private static final long serialVersionUID = 4502423686883493786L;

    public ConversionException(final String message) {
        super(message);
    }

    public ConversionException(final Throwable cause) {
        super(cause);
    }
}
