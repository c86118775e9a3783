package net.dravevan._new.application.credentials.use_case.credentials_create;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.data.schema.credentials.CredentialsType;

/**
 * What a credentials create request asks for; the validator of its type checks which of username,
 * password and SSH key it must carry.
 */
@Value
@Builder
public class CredentialsCreateCommand {

    @NonNull
    CredentialsType type;
    String username;
    String password;
    String sshKey;
    String description;
    @NonNull
    Boolean highSecurityMode;

    // the secrets are masked, only their length is shown
    @Override
    public String toString() {
        return "CredentialsCreateCommand{" +
                "type=" + type +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? "null" : password.length() + " characters") + '\'' +
                ", sshKey='" + (sshKey == null ? "null" : sshKey.length() + " characters") + '\'' +
                ", description='" + description + '\'' +
                ", highSecurityMode=" + highSecurityMode +
                '}';
    }
}
