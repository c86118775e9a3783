package net.dravevan.business.core;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.DravevanException;

/**
 * Thrown when the TCP server cannot be started, carrying an ErrorCode. The constructor is
 * package-private, so only classes in this package can create it.
 */
public class TcpServerStartException extends DravevanException {
    /**
     * Constructs a new exception with the specified detail message,
     * cause and ErrorCode.  <p>The {@code cause} is not automatically
     * incorporated
     * into this exception's detail message.
     *
     * @param message   the detail message.
     * @param cause     the cause. (A {@code null} value is permitted,
     *                  and indicates that the cause is nonexistent or
     *                  unknown.)
     * @param errorCode error code for this exception.
     */
    TcpServerStartException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause, errorCode);
    }
}
