/*
 * Exception for config file failures that carries an ErrorCode through the DravevanException
 * constructors; the message-only constructor is package-private, so code outside this package must
 * supply an ErrorCode.
 */
package net.dravevan.business.file;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.DravevanException;

/**
 * General external Dravevan config file exception
 */
public class ConfigFileException extends DravevanException {

    ConfigFileException(String message) {
        super(message);
    }

    public ConfigFileException(String message, ErrorCode errorCode) {
        super(message, errorCode);
    }

    public ConfigFileException(Exception e, ErrorCode errorCode) {
        super(e, errorCode);
    }

    public ConfigFileException(String message, Exception e, ErrorCode errorCode) {
        super(message, e, errorCode);
    }
}
