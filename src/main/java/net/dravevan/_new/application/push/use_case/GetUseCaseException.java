/*
 * Checked exception that keeps both a message and the underlying cause.
 */
package net.dravevan._new.application.push.use_case;

public class GetUseCaseException extends Exception {

    private static final long serialVersionUID = 4453990290948615154L;

    public GetUseCaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
