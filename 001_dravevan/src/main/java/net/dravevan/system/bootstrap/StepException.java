package net.dravevan.system.bootstrap;

import net.dravevan.common.ErrorCode;
import net.dravevan.common.DravevanException;

/**
 * Thrown from run() to stop the chain; WizardRequiredException ends boot without failing it.
 */
public class StepException extends DravevanException {

    public StepException(Throwable cause) {
        super(cause);
    }

    @Deprecated
    public StepException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause, errorCode);
    }
}
