/*
 * A checked exception that carries only a message, so callers must declare or catch it.
 */
package net.dravevan.service.priv.impl.exception;

public class OperationRunningException extends Exception {

    private static final long serialVersionUID = -3967166540955415912L;

    public OperationRunningException(String message) {
        super(message);
    }
}
