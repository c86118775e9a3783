package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.update;

import lombok.Data;

/**
 * Body of a CLI mode change password update request; the class-level constraint checks it.
 */
@Data
@CliModeChangePasswordUpdateDescriptionRequestConstraint
public final class CliModeChangePasswordUpdateDescriptionRequest {

    private String description;

    @Override
    public String toString() {
        return "CliModeChangePasswordUpdateDescriptionRequest{" +
                "description='" + description + '\'' +
                '}';
    }
}
