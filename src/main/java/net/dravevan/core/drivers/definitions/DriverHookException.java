package net.dravevan.core.drivers.definitions;

/**
 * A driver hook failed to interact with the device as it needs.
 */
public class DriverHookException extends Exception {

    private static final long serialVersionUID = 1L;

    public DriverHookException(String message) {
        super(message);
    }
}
