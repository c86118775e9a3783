/*
 * Serves LDAP configuration requests by handing reads, updates and connection tests to three
 * injected use cases, and returns their results unchanged, failures included. Updates and tests
 * take the acting user only so the user name can be written to the info log before the call. A
 * second info line is added only when the update or test succeeds.
 */
package software.pritanor.dravevan.aaa.impl.use_case.ldap;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.DravevanUser;

import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.LDAPConfigEndpoint;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.get.LDAPConfigGetUseCase;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.test.LDAPConfigTestCommand;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.test.LDAPConfigTestUseCase;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.update.LDAPConfigUpdateCommand;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.update.LDAPConfigUpdateUseCase;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;

/**
 * @see LDAPConfigEndpoint
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class LDAPConfigEndpointImpl implements LDAPConfigEndpoint {

    @NonNull
    private final LDAPConfigGetUseCase getUseCase;

    @NonNull
    private final LDAPConfigUpdateUseCase updateUseCase;

    @NonNull
    private final LDAPConfigTestUseCase testUseCase;

    @Override
    public OperationResult<LDAPConfig> getLdapConfig() {
        // Passed straight through with no logging, since reading needs no user.
        return this.getUseCase.get();
    }

    @Override
    public OperationResult<LDAPConfig> updateLdapConfig(@NonNull LDAPConfigUpdateCommand command, @NonNull DravevanUser dravevanUser) {
        // Logged before delegating, so the attempt is on record even if the update fails or
        // throws.
        log.info("User '{}' updating ldap configuration", dravevanUser.getUsername());

        OperationResult<LDAPConfig> result = this.updateUseCase.update(command);
        // A failed update is returned without an extra log line here.
        if (result.isSuccessful()) {
            log.info("Ldap configuration updated successfully, result = '{}'", result.getData());
        }
        return result;
    }

    @Override
    public OperationResult<Boolean> testLdapConfig(@NonNull LDAPConfigTestCommand command, @NonNull DravevanUser dravevanUser) {
        log.info("User '{}' testing ldap configuration", dravevanUser.getUsername());

        OperationResult<Boolean> result = this.testUseCase.test(command);
        // A successful result that carries false or null data logs nothing, because
        // Boolean.TRUE.equals only matches an actual true.
        if (result.isSuccessful() && Boolean.TRUE.equals(result.getData())) {
            log.info("Ldap configuration tested successfully");
        }
        return result;
    }
}
