package software.pritanor.dravevan.aaa.spi.use_case.ldap.test;

import lombok.NonNull;

import software.pritanor.common.domain.error.operation.OperationResult;

/**
 * Unlike the endpoint's test method, this takes only the command, with no invoking user.
 */
public interface LDAPConfigTestUseCase {

    /**
     * @param cmd {@link LDAPConfigTestCommand}
     * @return Operation result with boolean value indicating success / failure of the test
     */
    OperationResult<Boolean> test(@NonNull final LDAPConfigTestCommand cmd);
}
