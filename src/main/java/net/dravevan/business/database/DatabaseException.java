/*
 * Database-layer failure type whose three constructors pass straight to DravevanException, taking
 * a message, a message with an ErrorCode, or a cause with an ErrorCode.
 */
package net.dravevan.business.database;

import net.dravevan.DravevanException;
import net.dravevan.unsorted.ErrorCode;

public class DatabaseException extends DravevanException {
    public DatabaseException(final String message) {
        super(message);
    }

    public DatabaseException(final String message, ErrorCode errorCode) {
        super(message, errorCode);
    }

    public DatabaseException(final Throwable throwable, ErrorCode errorCode) {
        super(throwable, errorCode);
    }
}
