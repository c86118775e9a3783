/*
 * Reads the stored LDAP configuration from the database service and returns the service's result
 * unchanged, logging it at debug level.
 */
package software.pritanor.dravevan.aaa.impl.use_case.ldap.get;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.get.LDAPConfigGetUseCase;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfigDatabaseService;

/**
 * @see LDAPConfigGetUseCase
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class LDAPConfigGetUseCaseImpl implements LDAPConfigGetUseCase {

    @NonNull
    private final LDAPConfigDatabaseService databaseService;

    @Override
    public OperationResult<LDAPConfig> get() {
        log.debug("[get] getting LDAP config");
        // Takes the record with the oldest create time, the same lookup the update use case uses,
        // so reads and updates act on the same record.
        OperationResult<LDAPConfig> result = this.databaseService.findFirstByOrderByCreateTimeAsc();
        log.debug("[get] returning '{}'", result);
        return result;
    }
}
