package software.pritanor.dravevan.licensing.spi.exception;

/**
 * To be thrown when a call cannot be made to the license server
 *
 */
public class ServerUnreachableException extends LicensingException {

    private final boolean sslFailed;

    public ServerUnreachableException(String message) {
        // Falls through to the full constructor with sslFailed false and no cause.
        this(message, null);
    }

    public ServerUnreachableException(String message, Throwable cause) {
        this(message, false, cause);
    }

    /**
     * sslFailed is the only way callers can tell an SSL failure from other unreachable cases.
     */
    public ServerUnreachableException(String message, boolean sslFailed, Throwable cause) {
        super(message, cause);
        this.sslFailed = sslFailed;
    }

    public boolean isSslFailed() {
        return this.sslFailed;
    }
}
