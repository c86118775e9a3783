package net.dravevan.business.diff2.renderer;

import net.dravevan.DravevanException;

/**
 * Thrown when a diff cannot be produced, either from conversion or from diff generation.
 */
public class DiffRendererException extends DravevanException {

    private static final long serialVersionUID = 425902862500683636L;

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message the detail message
     * @param cause the cause
     */
    public DiffRendererException(String message, Throwable cause) {
        super(message, cause);
    }
}
