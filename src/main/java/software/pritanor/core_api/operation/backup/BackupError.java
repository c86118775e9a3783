package software.pritanor.core_api.operation.backup;

/**
 * Why a backup job gave no backup.
 */
public enum BackupError {
    /**
     * Backup is disabled by the Core configuration.
     */
    OPERATION_DENIED,
    /**
     * The device type has no backup support.
     */
    OPERATION_UNSUPPORTED_BY_DEVICE,
    /**
     * The device rejected a backup command as unknown.
     */
    COMMAND_NOT_SUPPORTED_BY_DEVICE,
    /**
     * The device refused a backup command for lack of permission.
     */
    COMMAND_PERMISSION_DENIED,
    /**
     * The interaction with the device failed (connection, login, mode change or output).
     */
    INTERACTION_ERROR
}
