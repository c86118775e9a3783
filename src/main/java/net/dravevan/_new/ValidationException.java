/*
 * Checked exception carrying only a message, declared by the deprecated Validator.validate.
 */
package net.dravevan._new;

public final class ValidationException extends Exception {
    private static final long serialVersionUID = 460668687443578620L;

    public ValidationException(String message) {
        super(message);
    }
}
