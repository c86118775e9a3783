package net.dravevan._new.application.backup.adapter.component.export.processor.text;

/**
 * Thrown when a backup text cannot be searched, for example when the search term is not a valid
 * regular expression.
 */
public class BackupTextProcessorException extends Exception {

    private static final long serialVersionUID = 2731985437312861201L;

    public BackupTextProcessorException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
