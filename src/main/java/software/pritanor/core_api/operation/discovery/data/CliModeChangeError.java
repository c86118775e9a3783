package software.pritanor.core_api.operation.discovery.data;

import lombok.Getter;

/**
 * Why a CLI mode change (enable, configure) failed.
 */
@Getter
public enum CliModeChangeError {
    MODE_SWITCH_COMMAND_NOT_SUPPORTED("Mode change command not supported by device"),
    PERMISSION_DENIED_FOR_MODE_SWITCH_COMMAND("Permission denied for mode change command"),
    NONE_MODE_SWITCH_USERNAME("Device asked for a username to change mode, but none is known"),
    NO_CORRECT_MODE_SWITCH_PASSWORD("No correct mode change password"),
    NO_ERROR_BUT_MODE_NOT_SWITCHED("Mode change command gave no error, but the mode did not change");

    private final String description;

    CliModeChangeError(String description) {
        this.description = description;
    }
}
