package software.pritanor.dravevan.aaa.spi.use_case.ldap.update;

import lombok.NonNull;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;

/**
 * Same update as LDAPConfigEndpoint.updateLdapConfig, but without the invoking user.
 */
public interface LDAPConfigUpdateUseCase {

    /**
     * @param cmd {@link LDAPConfigUpdateCommand}
     * @return Operation result with {@link LDAPConfig}
     */
    OperationResult<LDAPConfig> update(@NonNull final LDAPConfigUpdateCommand cmd);
}
