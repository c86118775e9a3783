/*
 * Checked exception raised when export data cannot be prepared; the two-argument form keeps the
 * underlying failure as its cause, as prepareExportData does.
 */
package net.dravevan._new.application.backup.use_case._internal.export;

import lombok.NonNull;

public class BackupExporterException extends Exception {

    private static final long serialVersionUID = -3999281489952094427L;

    public BackupExporterException(@NonNull String message) {
        super(message);
    }

    public BackupExporterException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
