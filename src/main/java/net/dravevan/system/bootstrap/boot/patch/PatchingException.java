/*
 * The boot step exception used when a data patch fails. Its constructor is package-private, so
 * only code in this package can create it.
 */
package net.dravevan.system.bootstrap.boot.patch;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.system.bootstrap.StepException;

public class PatchingException extends StepException {

    PatchingException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause, errorCode);
    }
}
