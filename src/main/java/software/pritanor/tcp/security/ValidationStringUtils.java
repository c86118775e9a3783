package software.pritanor.tcp.security;

import java.util.UUID;

/**
 * A validation string is sent with a random suffix, so that the same string never gives the same
 * message twice.
 */
public final class ValidationStringUtils {

    private static final String SEPARATOR = "#";

    private ValidationStringUtils() {
    }

    public static String appendSuffix(final String validationString) {
        return validationString + SEPARATOR + UUID.randomUUID();
    }

    /**
     * @return the validation string without its suffix; a string without suffix as it is
     */
    public static String removeSuffix(final String enhancedValidationString) {
        final int index = enhancedValidationString.lastIndexOf(SEPARATOR);
        return index < 0 ? enhancedValidationString : enhancedValidationString.substring(0, index);
    }
}
