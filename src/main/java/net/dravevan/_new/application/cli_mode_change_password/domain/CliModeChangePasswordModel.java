package net.dravevan._new.application.cli_mode_change_password.domain;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.common.lang.Identity;

/**
 * Password a device asks for when the CLI changes mode (enable, configure). Once high security
 * mode is on it stays on, and the password is no longer shown.
 */
@Getter
@Setter
@NoArgsConstructor
public class CliModeChangePasswordModel {

    private Identity identity;
    private Long createTime;
    private String password;
    private String description;
    private boolean highSecurityMode;

    public void changeDescription(final String description) {
        this.description = description;
    }

    /**
     * @return true when the mode was off and is now on, false when it was already on
     */
    public boolean enableHighSecurityMode() {
        if (highSecurityMode) {
            return false;
        }
        highSecurityMode = true;
        return true;
    }

    // password is masked, only its length is shown
    @Override
    public String toString() {
        return "CliModeChangePasswordModel{" +
                "identity=" + identity +
                ", password='" + (password == null ? "null" : password.length() + " characters") + '\'' +
                ", description='" + description + '\'' +
                ", highSecurityMode=" + highSecurityMode +
                '}';
    }
}
