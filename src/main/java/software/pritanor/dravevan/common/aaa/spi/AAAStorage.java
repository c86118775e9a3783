package software.pritanor.dravevan.common.aaa.spi;

import lombok.NonNull;

import software.pritanor.dravevan.common.aaa.spi.data.Account;
import software.pritanor.dravevan.common.aaa.spi.data.AccountingRecord;
import software.pritanor.dravevan.common.aaa.spi.data.LDAPConfig;
import software.pritanor.dravevan.common.aaa.spi.data.RadiusConfig;

/**
 * Port through which the AAA module reads accounts and configurations and keeps accounting
 * records. The program using the module implements it.
 */
public interface AAAStorage {

    /**
     * @return the account, or null when there is none
     */
    Account findByUsername(@NonNull String username);

    /**
     * @return the RADIUS configuration in use, or null when there is none
     */
    RadiusConfig findRadiusConfig();

    /**
     * @return the LDAP configuration in use
     */
    LDAPConfig findLdapConfig();

    void save(@NonNull AccountingRecord accountingRecord);

    AccountingRecord findBySessionId(@NonNull String sessionId);
}
