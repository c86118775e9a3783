package software.pritanor.core_api.shared;

/**
 * Form of a backed up configuration.
 */
public enum BackupType {
    TEXT,
    BINARY
}
