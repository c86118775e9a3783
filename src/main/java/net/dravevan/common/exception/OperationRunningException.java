package net.dravevan.common.exception;

/**
 * Exception triggered when the user is trying to perform an operation that conflicts with a running process.
 *
 */
public class OperationRunningException extends Exception {

    private static final long serialVersionUID = -3967166540955415912L;

    /**
     * Checked exception, so callers must catch or declare it.
     */
    public OperationRunningException(final String message) {
        super(message);
    }

}
