/*
 * Checked exception for the backup use cases. It takes a non-null message and, optionally, a
 * non-null cause, and Lombok throws NullPointerException for null arguments.
 */
package net.dravevan._new.application.backup.use_case.backup;

import lombok.NonNull;

public class BackupUseCaseException extends Exception {

    private static final long serialVersionUID = -2327357987141281005L;

    public BackupUseCaseException(@NonNull final String message) {
        super(message);
    }

    public BackupUseCaseException(@NonNull final String message, @NonNull final Throwable cause) {
        super(message, cause);
    }
}
