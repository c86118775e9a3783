package software.pritanor.dravevan.nms.spi.use_case;

/**
 * Checked failure of an import or sync request, such as an import of the same kind already
 * running or a preset that cannot be loaded. The message is shown to the user.
 */
public class SyncOperationException extends Exception {

    private static final long serialVersionUID = 2920458817512049176L;

    public SyncOperationException(String message) {
        super(message);
    }

    public SyncOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
