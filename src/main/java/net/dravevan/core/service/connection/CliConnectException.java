package net.dravevan.core.service.connection;

import java.io.IOException;

/**
 * No session could be opened with the device service (closed port, no SSH handshake, timeout).
 */
public class CliConnectException extends IOException {

    private static final long serialVersionUID = 1L;

    public CliConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
