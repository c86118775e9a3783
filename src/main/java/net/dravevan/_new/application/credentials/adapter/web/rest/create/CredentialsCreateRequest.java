package net.dravevan._new.application.credentials.adapter.web.rest.create;

import lombok.Data;

import net.dravevan.data.schema.credentials.CredentialsType;

/**
 * Body of a credentials create request; the class-level constraint checks it as a whole.
 */
@Data
@CredentialsCreateRequestConstraint
public final class CredentialsCreateRequest {

    private CredentialsType type;
    private String username;
    private String password;
    private String sshKey;
    private String description;
    private Boolean highSecurityMode;

    // the secrets are masked, only their length is shown
    @Override
    public String toString() {
        return "CredentialsCreateRequest{" +
                "type=" + type +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? "null" : password.length() + " characters") + '\'' +
                ", sshKey='" + (sshKey == null ? "null" : sshKey.length() + " characters") + '\'' +
                ", description='" + description + '\'' +
                ", highSecurityMode=" + highSecurityMode +
                '}';
    }
}
