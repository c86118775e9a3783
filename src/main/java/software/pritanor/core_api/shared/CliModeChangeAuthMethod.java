package software.pritanor.core_api.shared;

/**
 * How a device asks for authentication when the CLI mode (enable, configure) is changed.
 */
public enum CliModeChangeAuthMethod {
    /**
     * No password is asked.
     */
    NONE,
    /**
     * An empty password is accepted.
     */
    EMPTY_PASSWORD,
    /**
     * The login password is asked.
     */
    LOGIN_PASSWORD,
    /**
     * A mode change password of its own is asked.
     */
    MODE_CHANGE_PASSWORD
}
