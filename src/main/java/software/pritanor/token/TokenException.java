package software.pritanor.token;

/**
 * Thrown when a token cannot be generated.
 */
public class TokenException extends Exception {

    private static final long serialVersionUID = -1618412361373826164L;

    public TokenException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
