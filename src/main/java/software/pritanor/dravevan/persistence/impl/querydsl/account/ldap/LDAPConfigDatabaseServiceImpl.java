/*
 * Serves the LDAP configuration through LDAPConfigRepository, converting between entity and model
 * with LDAPConfigMapper. Reads return the earliest-created configuration. Updates save the mapped
 * entity and map the repository's returned entity back to the model. Exceptions are logged at
 * debug level and rethrown, and the results are always wrapped as success.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.account.ldap;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.account.ldap.LDAPConfigRepository;

import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfigDatabaseService;

@Slf4j
@Component
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class LDAPConfigDatabaseServiceImpl implements LDAPConfigDatabaseService {

    @NonNull
    LDAPConfigRepository ldapConfigRepository;

    @NonNull
    LDAPConfigMapper ldapConfigMapper;

    @Override
    public OperationResult<LDAPConfig> findFirstByOrderByCreateTimeAsc() {
        log.debug("[findFirstByOrderByCreateTimeAsc] finding LDAP configuration");

        LDAPConfig ldapConfig;
        try {
            // If the repository finds no row, the mapper turns its null into null, and the success
            // result carries that null.
            ldapConfig = ldapConfigMapper.toModel(ldapConfigRepository.findFirstByOrderByCreateTimeAsc());
        } catch (Exception e) {
            log.debug("[findFirstByOrderByCreateTimeAsc] failed to find LDAP config", e);
            throw e;
        }

        log.debug("[findFirstByOrderByCreateTimeAsc] returning = '{}'", ldapConfig);

        return OperationResult.ofSuccess(ldapConfig);
    }

    @Override
    public OperationResult<LDAPConfig> update(@NonNull final LDAPConfig ldapConfig) {
        log.debug("[update] ldapConfig = '{}'", ldapConfig);

        LDAPConfig result;
        try {
            // The result is mapped from the entity that save returns, not from the argument, so it
            // reflects what the repository handed back after saving.
            result = ldapConfigMapper.toModel(ldapConfigRepository.save(ldapConfigMapper.toEntity(ldapConfig)));
        } catch (Exception e) {
            log.debug("[update] failed to update LDAP config", e);
            throw e;
        }

        log.debug("[update] returning = '{}'", result);

        return OperationResult.ofSuccess(result);
    }
}
