/*
 * Applies an update command to the stored LDAP configuration. It loads the config, compares it
 * field by field with the command, and writes back only when at least one field differs. A failed
 * load is returned as it is, and an unchanged config is returned as a success without touching the
 * database.
 */
package software.pritanor.dravevan.aaa.impl.use_case.ldap.update;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.util.Pair;
import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.update.LDAPConfigUpdateCommand;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.update.LDAPConfigUpdateUseCase;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfigDatabaseService;

/**
 * @see LDAPConfigUpdateUseCase
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class LDAPConfigUpdateUseCaseImpl implements LDAPConfigUpdateUseCase {

    @NonNull
    private final LDAPConfigDatabaseService databaseService;

    @Override
    public OperationResult<LDAPConfig> update(@NonNull LDAPConfigUpdateCommand command) {
        log.debug("[update] command = '{}'", command);

        // Same oldest-create-time lookup as the get use case, so the record shown to users is the
        // one that gets changed.
        OperationResult<LDAPConfig> fetchConfig = this.databaseService.findFirstByOrderByCreateTimeAsc();

        if (fetchConfig.isSuccessful()) {
            LDAPConfig                   config      = fetchConfig.getData();
            Pair<Boolean, LDAPConfig>    resultPair  = this.updateConfig(config, command);
            // Defaults to the unchanged stored config, so a command that matches every field
            // succeeds without a database write.
            OperationResult<LDAPConfig> result      = OperationResult.ofSuccess(config);

            if (Boolean.TRUE.equals(resultPair.getFirst())) {
                // The service's update result replaces the default, so a failed write reaches the
                // caller as a failure.
                result = this.databaseService.update(resultPair.getSecond());
            }

            log.debug("[update] returning = '{}'", result);
            return result;
        }

        // The fetch failure is returned itself, and no write is attempted.
        log.warn("[update] returning error ='{}'", fetchConfig);
        return fetchConfig;
    }

    /**
     * @param config  fetched current config from DB
     * @param command update config
     * @return pair - first is true or false value which represents if any field of the config changed, second is
     * in case {@code true} the updated config, else the current config not updated
     */
    private Pair<Boolean, LDAPConfig> updateConfig(LDAPConfig config, LDAPConfigUpdateCommand command) {
        // toBuilder starts from every stored value, so any field not compared below keeps what the
        // database holds.
        LDAPConfig.LDAPConfigBuilder configBuilder = config.toBuilder();
        boolean                      updated = false;

        // Objects.equals counts two nulls as equal, and each command value is copied whether it is
        // null or not, so a null in the command clears a stored value. With a stored port of 389
        // and a command port of 636, for example, the port becomes 636 and the flag turns true,
        // while a command port of 389 leaves both as they were.
        if (!Objects.equals(config.getEnabled(), command.getEnabled())) {
            configBuilder.enabled(command.getEnabled());
            updated = true;
        }

        if (!Objects.equals(config.getServerAddress(), command.getServerAddress())) {
            configBuilder.serverAddress(command.getServerAddress());
            updated = true;
        }

        if (!Objects.equals(config.getPort(), command.getPort())) {
            configBuilder.port(command.getPort());
            updated = true;
        }

        if (!Objects.equals(config.getBaseDn(), command.getBaseDn())) {
            configBuilder.baseDn(command.getBaseDn());
            updated = true;
        }

        if (!Objects.equals(config.getSecurity(), command.getSecurity())) {
            configBuilder.security(command.getSecurity());
            updated = true;
        }

        if (!Objects.equals(config.getSkipCertCheck(), command.getSkipCertCheck())) {
            configBuilder.skipCertCheck(command.getSkipCertCheck());
            updated = true;
        }

        if (!Objects.equals(config.getAccessUser(), command.getAccessUser())) {
            configBuilder.accessUser(command.getAccessUser());
            updated = true;
        }

        if (!Objects.equals(config.getAccessPassword(), command.getAccessPassword())) {
            configBuilder.accessPassword(command.getAccessPassword());
            updated = true;
        }

        if (!Objects.equals(config.getUserIdentifier(), command.getUserIdentifier())) {
            configBuilder.userIdentifier(command.getUserIdentifier());
            updated = true;
        }

        if (!Objects.equals(config.getFilter(), command.getFilter())) {
            configBuilder.filter(command.getFilter());
            updated = true;
        }

        // The built config is returned even when nothing changed, and the caller then ignores it
        // and keeps the fetched instance.
        return Pair.of(updated, configBuilder.build());
    }
}
