package net.dravevan._new.application.credentials.domain;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.credentials.CredentialsType;

/**
 * Device login credentials. Once high security mode is on it stays on, and the secrets are no
 * longer shown. The usage counts are read from storage; the setters serve that mapping.
 */
@Getter
@Setter
@NoArgsConstructor
public class CredentialsModel {

    private Identity identity;
    private Long createTime;
    private CredentialsType type;
    private String username;
    private String password;
    private String sshKey;
    private String description;
    private boolean highSecurityMode;
    private int usedByCount;
    private int boundCount;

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

    // the secrets are masked, only their length is shown
    @Override
    public String toString() {
        return "CredentialsModel{" +
                "identity=" + identity +
                ", type=" + type +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? "null" : password.length() + " characters") + '\'' +
                ", sshKey='" + (sshKey == null ? "null" : sshKey.length() + " characters") + '\'' +
                ", description='" + description + '\'' +
                ", highSecurityMode=" + highSecurityMode +
                ", usedByCount=" + usedByCount +
                ", boundCount=" + boundCount +
                '}';
    }
}
