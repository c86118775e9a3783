package software.pritanor.config;

/**
 * Thrown when the configuration file cannot be written.
 */
public class SaveException extends Exception {

    public SaveException(String message, Throwable cause) {
        super(message, cause);
    }
}
