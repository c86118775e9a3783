/*
 * Declares a one-method use case that fetches the LDAPConfig wrapped in an OperationResult.
 */
package software.pritanor.dravevan.aaa.spi.use_case.ldap.get;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;

public interface LDAPConfigGetUseCase {

    /**
     * @return Operation result with {@link LDAPConfig}
     */
    OperationResult<LDAPConfig> get();
}
