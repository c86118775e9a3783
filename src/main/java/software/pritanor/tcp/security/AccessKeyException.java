package software.pritanor.tcp.security;

/**
 * An access key that cannot be read.
 */
public class AccessKeyException extends Exception {

    private static final long serialVersionUID = 1L;

    public AccessKeyException(final String message) {
        super(message);
    }
}
