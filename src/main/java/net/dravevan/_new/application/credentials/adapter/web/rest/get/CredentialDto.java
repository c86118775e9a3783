package net.dravevan._new.application.credentials.adapter.web.rest.get;

import lombok.Data;

import net.dravevan.data.schema.credentials.CredentialsType;

/**
 * Credentials as REST v3 returns them. In high security mode the secrets are masked.
 */
@Data
public final class CredentialDto {

    private String uuid;
    private CredentialsType credentialsType;
    private String username;
    private String password;
    private String sshKey;
    private String description;
    private boolean highSecurityMode;
    private int usedByDevices;
    private int boundToDevices;

    // the secrets are masked, only their length is shown
    @Override
    public String toString() {
        return "CredentialDto{" +
                "uuid='" + uuid + '\'' +
                ", credentialsType=" + credentialsType +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? "null" : password.length() + " characters") + '\'' +
                ", sshKey='" + (sshKey == null ? "null" : sshKey.length() + " characters") + '\'' +
                ", description='" + description + '\'' +
                ", highSecurityMode=" + highSecurityMode +
                ", usedByDevices=" + usedByDevices +
                ", boundToDevices=" + boundToDevices +
                '}';
    }
}
