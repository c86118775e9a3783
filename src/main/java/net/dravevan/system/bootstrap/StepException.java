/*
 * Checked exception a boot step throws to stop the chain; it carries a cause, and optionally a
 * message and an error code.
 */
package net.dravevan.system.bootstrap;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.DravevanException;

public class StepException extends DravevanException {

    public StepException(Throwable cause) {
        super(cause);
    }

    @Deprecated
    public StepException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause, errorCode);
    }
}
