/*
 * Holds one login for a device: username, password, SSH key and description, built through the
 * Lombok builder.
 */
package net.dravevan._new.infrastructure.rest.v2.data;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class Credential {

    private Long id;

    private String username;

    private String password;

    private String sshKey;

    private String description;

    /**
     * Prints the lengths of the password and SSH key rather than their text; a password "abc"
     * shows as '3' character(s), and null shows as '0'.
     */
    @Override
    public String toString() {
        String passwordLength = password == null ? "0" : String.valueOf(password.length());
        String sshKeyLength = sshKey == null ? "0" : String.valueOf(sshKey.length());

        return "Credential{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", password='" + passwordLength + "' character(s)" +
                ", sshKey='" + sshKeyLength + "' character(s)" +
                ", description='" + description + '\'' +
                '}';
    }
}
