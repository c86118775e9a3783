package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.get;

import lombok.Data;

/**
 * A CLI mode change password as REST v3 returns it. In high security mode the password is masked.
 */
@Data
public final class CliModeChangePasswordDto {

    private String uuid;
    private String password;
    private String description;
    private boolean highSecurityMode;

    // password is masked, only its length is shown
    @Override
    public String toString() {
        return "CliModeChangePasswordDto{" +
                "uuid='" + uuid + '\'' +
                ", password='" + (password == null ? "null" : password.length() + " characters") + '\'' +
                ", description='" + description + '\'' +
                ", highSecurityMode=" + highSecurityMode +
                '}';
    }
}
