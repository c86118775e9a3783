package software.pritanor.dravevan.common.aaa.spi.data;

/**
 * How a system account is authenticated. Entities store it by name.
 */
public enum AuthenticationType {

    LOCAL,
    RADIUS,
    LDAP
}
