package net.dravevan._new.application.cli_mode_change_password.use_case.cli_update;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

/**
 * The CLI mode change password to update and its new description. The builder rejects a null
 * identity.
 */
@Value
@Builder
public class CliModeChangePasswordUpdateDescriptionCommand {

    @NonNull
    Identity identity;
    String description;

    @Override
    public String toString() {
        return "CliModeChangePasswordUpdateDescriptionCommand{" +
                "identity=" + identity +
                ", description='" + description + '\'' +
                '}';
    }
}
