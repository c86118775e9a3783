package software.pritanor.dravevan.common.aaa.spi.data;

import lombok.ToString;
import lombok.Value;

/**
 * LDAP server the AAA module looks users up in and binds them against.
 */
@Value
@ToString(exclude = "accessPassword")
public class LDAPConfig {

    Boolean enabled;

    String serverAddress;

    Integer port;

    /**
     * DN of the account that performs the user lookups
     */
    String accessUser;

    String accessPassword;

    LDAPSecurity security;

    Boolean skipCertCheck;

    String baseDn;

    /**
     * Attribute holding the login username, ie. 'uid'
     */
    String userIdentifier;

    /**
     * Filter a user must also match to be accepted
     */
    String filter;
}
