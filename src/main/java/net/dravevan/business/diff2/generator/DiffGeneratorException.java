package net.dravevan.business.diff2.generator;

import net.dravevan.DravevanException;

/**
 * Thrown when the diff library fails to compute the differences of two texts.
 */
public class DiffGeneratorException extends DravevanException {

    private static final long serialVersionUID = -3168052750913374210L;

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message the detail message
     * @param cause the cause
     */
    public DiffGeneratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
