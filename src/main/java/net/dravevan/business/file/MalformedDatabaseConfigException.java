package net.dravevan.business.file;

import net.dravevan.unsorted.ErrorCode;

/**
 * Exception for cases when reading the {@link DefaultDravevanConfigFile} and the database configuration therein is invalid/malformed
 */
public class MalformedDatabaseConfigException extends ConfigFileException {

    MalformedDatabaseConfigException(String message) {
        super(message);
    }

    /**
     * Used for every database-config failure in this package, and it is still caught as a
     * ConfigFileException.
     */
    MalformedDatabaseConfigException(String message, ErrorCode errorCode) {
        super(message, errorCode);
    }
}
