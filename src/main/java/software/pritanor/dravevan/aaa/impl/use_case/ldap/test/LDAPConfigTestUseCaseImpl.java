/*
 * Checks LDAP settings by running one authentication through the LDAP provider with the command's
 * username and password, and wraps the boolean outcome as an operation result.
 */
package software.pritanor.dravevan.aaa.impl.use_case.ldap.test;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.test.LDAPConfigTestCommand;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.test.LDAPConfigTestUseCase;
import software.pritanor.dravevan.common.aaa.impl.LDAPAAAProvider;

/**
 * @see LDAPConfigTestUseCase
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class LDAPConfigTestUseCaseImpl implements LDAPConfigTestUseCase {
    @NonNull
    private final LDAPAAAProvider ldapProvider;


    @Override
    public OperationResult<Boolean> test(@NonNull final LDAPConfigTestCommand command) {
        log.debug("[test] command = '{}'", command);
        // Always builds a success result, so rejected credentials come back as a successful result
        // holding false, and callers must check the data. Exceptions from the provider are not
        // caught here.
        OperationResult<Boolean> result = OperationResult.ofSuccess(
                this.ldapProvider.authentication(command.getUsername(), command.getPassword(), true));
        log.debug("[test] returning = '{}'", result);
        return result;
    }
}
