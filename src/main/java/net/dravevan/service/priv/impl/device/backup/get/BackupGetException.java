/*
 * Checked exception that carries a message and the underlying cause, so callers must catch or
 * declare it.
 */
package net.dravevan.service.priv.impl.device.backup.get;

public class BackupGetException extends Exception {

    private static final long serialVersionUID = -5589335798017447756L;

    public BackupGetException(String message, Throwable cause) {
        super(message, cause);
    }
}
