package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.create;

import lombok.Data;

/**
 * Body of a CLI mode change password create request; the class-level constraint checks it as a
 * whole.
 */
@Data
@CliModeChangePasswordRequestConstraint
public final class CliModeChangePasswordCreateRequest {

    private String password;
    private String description;
    private Boolean highSecurityMode;

    // password is masked, only its length is shown
    @Override
    public String toString() {
        return "CliModeChangePasswordCreateRequest{" +
                "password='" + (password == null ? "null" : password.length() + " characters") + '\'' +
                ", description='" + description + '\'' +
                ", highSecurityMode=" + highSecurityMode +
                '}';
    }
}
