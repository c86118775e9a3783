package net.dravevan.business.licensing.exception;

/**
 * Thrown when the server is not reachable.
 */
public class ServerUnreachableException extends LicensingException {

    /**
     * Was this connection failure caused by failure to validate the SSL certificate?
     */
    private final boolean sslFailed;

    public ServerUnreachableException(String message) {
        this(message, null);
    }

    public ServerUnreachableException(String message, Throwable cause) {
        this(message, false, cause);
    }

    /**
     * Both shorter constructors end here with sslFailed false; only an explicit true marks a
     * certificate validation failure.
     */
    public ServerUnreachableException(String message, boolean sslFailed, Throwable cause) {
        super(message, cause);

        this.sslFailed = sslFailed;
    }

    public boolean isSslFailed() {
        return sslFailed;
    }
}
