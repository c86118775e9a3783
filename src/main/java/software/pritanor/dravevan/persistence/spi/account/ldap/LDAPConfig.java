package software.pritanor.dravevan.persistence.spi.account.ldap;

import lombok.Builder;
import lombok.Value;

import software.pritanor.dravevan.common.aaa.spi.data.LDAPSecurity;

/**
 * Persistence layer representation of the LDAP configuration.
 */
@Value
@Builder(toBuilder = true)
public class LDAPConfig {

    Long id;
    Long createTime;
    Boolean enabled;
    String serverAddress;
    Integer port;
    String baseDn;
    LDAPSecurity security;
    Boolean skipCertCheck;
    String accessUser;
    String accessPassword;
    String userIdentifier;
    String filter;
}
