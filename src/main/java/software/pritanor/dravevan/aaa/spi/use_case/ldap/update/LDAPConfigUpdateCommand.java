package software.pritanor.dravevan.aaa.spi.use_case.ldap.update;

import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import software.pritanor.dravevan.common.aaa.spi.data.LDAPSecurity;

@Value
@Builder
public class LDAPConfigUpdateCommand {

    /**
     * <code>true</code> if LDAP integration is enabled
     */
    @NonNull
    Boolean enabled;

    /**
     * Server address
     */
    String serverAddress;

    /**
     * Server port
     */
    Integer port;

    /**
     * Base DN
     */
    String baseDn;

    /**
     * Type of securing the connection
     */
    LDAPSecurity security;

    /**
     * <code>true</code> if certificate check should be disabled
     */
    @NonNull
    Boolean skipCertCheck;

    /**
     * User account that will be performing user lookups
     */
    String accessUser;

    /**
     * Password of the {@link LDAPConfigUpdateCommand#accessUser}
     */
    String accessPassword;

    /**
     * Property identifying the user, ie. 'uid'. This property will contain user's login username
     */
    String userIdentifier;

    /**
     * Filter used to filter-out users that are not authorized to access Dravevan
     */
    String filter;

    // password is printed only as its length
    @Override
    public String toString() {
        // A null password counts as length 0, so a null password and an empty one print the same.
        int passwordLength = Objects.nonNull(accessPassword) ? accessPassword.length() : 0;
        return "LDAPConfigUpdateCommand{enabled=" + enabled
                + ", serverAddress='" + serverAddress + '\''
                + ", port=" + port
                + ", baseDn='" + baseDn + '\''
                + ", security='" + security + '\''
                + ", skipCertCheck=" + skipCertCheck
                + ", accessUser='" + accessUser + '\''
                + ", accessPassword='" + passwordLength + " characters long'"
                + ", userIdentifier='" + userIdentifier + '\''
                + ", filter='" + filter + '\''
                + '}';
    }

    /**
     * Lombok generates the rest of this builder. Only toString is written here, replacing the
     * generated one that would print the password.
     */
    public static class LDAPConfigUpdateCommandBuilder {

        // password is masked to keep it out of logs
        @Override
        public String toString() {
            // Any non-null password prints as four asterisks whatever its length, and a null one
            // prints null.
            return "LDAPConfigUpdateCommand.LDAPConfigUpdateCommandBuilder(enabled=" + enabled
                    + ", serverAddress=" + serverAddress
                    + ", port=" + port
                    + ", baseDn=" + baseDn
                    + ", security=" + security
                    + ", skipCertCheck=" + skipCertCheck
                    + ", accessUser=" + accessUser
                    + ", accessPassword=" + (accessPassword != null ? "****" : null)
                    + ", userIdentifier=" + userIdentifier
                    + ", filter=" + filter + ")";
        }
    }

}
