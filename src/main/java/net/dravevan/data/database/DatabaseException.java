/*
 * Database failure type built on DravevanException that carries either a plain message, a message
 * with an ErrorCode, or a cause with an ErrorCode.
 */
package net.dravevan.data.database;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.DravevanException;

public class DatabaseException extends DravevanException {
	public DatabaseException(final String message) {
		super(message);
	}

	public DatabaseException(final String message, final ErrorCode errorCode) {
		super(message, errorCode);
	}

	public DatabaseException(final Throwable throwable, final ErrorCode errorCode) {
		super(throwable, errorCode);
	}
}
