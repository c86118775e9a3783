/*
 * Declares how the LDAP configuration is read and replaced; both calls return the configuration
 * wrapped in an OperationResult.
 */
package software.pritanor.dravevan.persistence.spi.account.ldap;

import lombok.NonNull;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface LDAPConfigDatabaseService {

    OperationResult<LDAPConfig> findFirstByOrderByCreateTimeAsc();

    OperationResult<LDAPConfig> update(@NonNull LDAPConfig ldapConfig);
}
