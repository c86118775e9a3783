package net.dravevan.core.cli.exceptions;

import java.io.IOException;

/**
 * The device refused a command for lack of permission.
 */
public class PermissionDeniedException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Output the device answered with.
     */
    private final String output;

    public PermissionDeniedException(String message, String output) {
        super(message);
        this.output = output;
    }

    public String getOutput() {
        return output;
    }
}
