package software.pritanor.config;

/**
 * Thrown when the configuration file cannot be read, created or completed.
 */
public class InitException extends Exception {

    public InitException(String message, Throwable cause) {
        super(message, cause);
    }
}
