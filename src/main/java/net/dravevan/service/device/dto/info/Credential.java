package net.dravevan.service.device.dto.info;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import net.dravevan.data.schema.credentials.CredentialsType;

/**
 * Device credentials as the device info shows them; secured ones are in high security mode.
 */
@Builder
@Getter
@EqualsAndHashCode
public class Credential {

    private final Long id;
    private final String username;
    private final String password;
    private final String sshKey;
    private final CredentialsType credentialsType;
    private final boolean secured;

    /**
     * Neither the password nor the SSH key is printed.
     */
    @Override
    public String toString() {
        return "Credential{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", credentialsType=" + credentialsType +
                ", secured=" + secured +
                '}';
    }
}
