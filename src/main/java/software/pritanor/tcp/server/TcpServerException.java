package software.pritanor.tcp.server;

/**
 * The TCP server could not start.
 */
public class TcpServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public TcpServerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
