package net.dravevan.core.cli.exceptions;

/**
 * A backup driver cannot strip sensitive data from its backups.
 */
public class UnsupportedSensitiveDataStrippingException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedSensitiveDataStrippingException() {
        super("Sensitive data stripping is not supported for this device type");
    }
}
