/*
 * Checked exception that wraps, with its cause, a failure while reading or counting backups.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_get;

public class BackupGetException extends Exception {
    private static final long serialVersionUID = -5589335798017447756L;

    public BackupGetException(String message, Throwable cause) {
        super(message, cause);
    }
}
