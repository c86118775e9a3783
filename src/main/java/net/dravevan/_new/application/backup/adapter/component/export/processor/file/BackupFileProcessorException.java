/*
 * Checked exception for failures while building an export file; the processor implementation wraps
 * every exception it meets in one of these and keeps the original as the cause.
 */
package net.dravevan._new.application.backup.adapter.component.export.processor.file;

import lombok.NonNull;

public class BackupFileProcessorException extends Exception {

    private static final long serialVersionUID = -3999281489952094427L;

    public BackupFileProcessorException(@NonNull String message) {
        super(message);
    }

    public BackupFileProcessorException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
