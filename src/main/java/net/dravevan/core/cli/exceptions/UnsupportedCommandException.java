package net.dravevan.core.cli.exceptions;

import java.io.IOException;

/**
 * The device rejected a command as unknown or invalid.
 */
public class UnsupportedCommandException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Output the device answered with.
     */
    private final String output;

    public UnsupportedCommandException(String message, String output) {
        super(message);
        this.output = output;
    }

    public String getOutput() {
        return output;
    }
}
