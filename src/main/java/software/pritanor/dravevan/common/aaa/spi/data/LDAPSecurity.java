package software.pritanor.dravevan.common.aaa.spi.data;

/**
 * Transport security of the LDAP connection. Entities store it by name.
 */
public enum LDAPSecurity {

    NONE,
    LDAPS,
    START_TLS
}
