package software.pritanor.dravevan.aaa.spi.use_case.ldap;

import lombok.NonNull;

import net.dravevan.data.DravevanUser;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.test.LDAPConfigTestCommand;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.update.LDAPConfigUpdateCommand;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;

public interface LDAPConfigEndpoint {

    /**
     * Retrieve active {@link LDAPConfig}
     *
     * @return Operation result with active {@link LDAPConfig}
     */
    OperationResult<LDAPConfig> getLdapConfig();

    /**
     * Perform update of existing {@link LDAPConfig}, or create a new one if not exists
     *
     * @param cmd  {@link LDAPConfigUpdateCommand}
     * @param user {@link DravevanUser} user that invoked the call
     * @return Operation result with updated {@link LDAPConfig}
     */
    OperationResult<LDAPConfig> updateLdapConfig(@NonNull final LDAPConfigUpdateCommand cmd, @NonNull final DravevanUser user);

    /**
     * Perform a test of {@link LDAPConfigTestCommand}, as in establish connection to server and test if specified
     * configuration is able to authenticate user or fetch data about him.
     *
     * @param cmd  {@link LDAPConfigTestCommand}
     * @param user {@link DravevanUser} user that invoked the call
     * @return Operation result with boolean value representing success / failure of the test
     */
    OperationResult<Boolean> testLdapConfig(@NonNull final LDAPConfigTestCommand cmd, @NonNull final DravevanUser user);
}
