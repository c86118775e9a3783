package software.pritanor.config;

/**
 * Thrown when a property value is not a number.
 */
public class IntegerConversionException extends Exception {

    public IntegerConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
