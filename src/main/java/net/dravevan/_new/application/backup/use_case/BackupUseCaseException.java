/*
 * Checked exception for backup use-case failures, with an optional cause; Lombok's @NonNull makes
 * both constructors reject a null argument.
 */
package net.dravevan._new.application.backup.use_case;

import lombok.NonNull;

public class BackupUseCaseException extends Exception {

    private static final long serialVersionUID = -2327357987141281005L;

    public BackupUseCaseException(@NonNull String message) {
        super(message);
    }

    public BackupUseCaseException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
