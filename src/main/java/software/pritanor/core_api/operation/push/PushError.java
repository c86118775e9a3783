package software.pritanor.core_api.operation.push;

/**
 * Why a push job did not push its commands.
 */
public enum PushError {
    /**
     * Push is disabled by the Core configuration.
     */
    OPERATION_DENIED
}
