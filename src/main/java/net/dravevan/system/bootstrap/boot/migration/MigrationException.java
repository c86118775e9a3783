/*
 * Boot-step exception for failed migrations; it passes message, cause and error code to
 * StepException, and other classes build it through the Lombok builder.
 */
package net.dravevan.system.bootstrap.boot.migration;

import lombok.Builder;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.system.bootstrap.StepException;

public final class MigrationException extends StepException {

    private static final long serialVersionUID = -2264789288477311759L;

    @Builder
    MigrationException(final String message, final Throwable cause, final ErrorCode errorCode) {
        super(message, cause, errorCode);
    }
}
