package software.pritanor.core_api.data;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

/**
 * Login credential of a device: username and password, or username and SSH key.
 */
@Data
@ToString(exclude = {"password", "sshKey"})
public class Credential implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String username;
    private String password;
    private String sshKey;

    public static Credential newPasswordCredential(Long id, String username, String password) {
        Credential credential = new Credential();
        credential.setId(id);
        credential.setUsername(username);
        credential.setPassword(password);
        return credential;
    }

    /**
     * Turns empty values into null, so that a missing username, password or key reads the same
     * whichever way it was stored.
     *
     * @return this credential
     */
    public Credential normalizeCredential() {
        username = emptyToNull(username);
        password = emptyToNull(password);
        sshKey = emptyToNull(sshKey);
        return this;
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
