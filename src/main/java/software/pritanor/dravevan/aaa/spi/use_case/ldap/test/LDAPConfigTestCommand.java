package software.pritanor.dravevan.aaa.spi.use_case.ldap.test;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Credentials of an LDAP user to try the stored LDAP configuration with.
 */
@Value
@Builder
public class LDAPConfigTestCommand {

    @NonNull
    String username;

    @NonNull
    String password;

    // password is printed only as its length
    @Override
    public String toString() {
        return "LDAPConfigTestCommand{username='" + username + '\''
                + ", password='" + password.length() + " characters long'"
                + '}';
    }
}
