/*
 * Final checked exception that carries only a message, passed straight to Exception.
 */
package net.dravevan.common.exception;

public final class ValidationException extends Exception {

    private static final long serialVersionUID = 460668687443578620L;

    public ValidationException(final String message) {
        super(message);
    }
}
