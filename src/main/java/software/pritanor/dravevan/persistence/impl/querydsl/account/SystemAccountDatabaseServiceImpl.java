/*
 * Reads system accounts through the account repository and returns them as SystemAccount models
 * wrapped in OperationResult. It can also store a migrated password hash on an existing account.
 * Each repository call sits in a try block that logs at debug or warn level and rethrows, so
 * database errors reach the caller as exceptions rather than as failure results. The mapper turns
 * the entities into models, and the service never returns entities.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.account;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;

import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.data.ErrorMessage;
import software.pritanor.dravevan.licensing.offline.certificate.ECommonErrorType;
import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.account.SystemAccountDatabaseService;

/**
 * Lombok generates a constructor over both final fields, which is how Spring injects the
 * repository and the mapper.
 */
@Slf4j
@Component
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class SystemAccountDatabaseServiceImpl implements SystemAccountDatabaseService {

    @NonNull
    SystemAccountRepository systemAccountRepository;

    @NonNull
    SystemAccountMapper systemAccountMapper;

    @Override
    public OperationResult<SystemAccount> findByIdentity(@NonNull Identity accountIdentity) {
        log.debug("[findByIdentity] account identity = '{}'", accountIdentity);

        SystemAccount systemAccount;
        try {
            // A null entity from the repository skips the mapper, and the Optional collapses to
            // null. That null then selects the NOT_FOUND branch below.
            systemAccount = Optional.ofNullable(systemAccountRepository.findByIdentity(accountIdentity))
                    .map(systemAccountMapper::toModel)
                    .orElse(null);
        } catch (Exception e) {
            log.debug("[findByIdentity] failed ", e);
            // The original exception propagates unchanged after being logged, so callers never see
            // it as an OperationResult failure.
            throw e;
        }

        // A missing account becomes a failure carrying NOT_FOUND, not an exception.
        if (systemAccount == null) {
            log.debug("[findByIdentity] account not found");

            return OperationResult.ofFailure(ErrorMessage.of(ECommonErrorType.NOT_FOUND));
        }

        log.debug("[findByIdentity] returning = '{}'", systemAccount);

        return OperationResult.ofSuccess(systemAccount);
    }

    @Override
    public OperationResult<SystemAccount> findByUsername(@NonNull String username) {
        log.debug("[findByUsername] username = '{}'", username);

        SystemAccount systemAccount;
        try {
            // When no account has this username, the Optional yields null, and the success result
            // below carries that null as its value.
            systemAccount = Optional.ofNullable(systemAccountRepository.findByUsername(username))
                    .map(systemAccountMapper::toModel)
                    .orElse(null);
        } catch (Exception e) {
            log.debug("[findByUsername] failed ", e);
            throw e;
        }

        log.debug("[findByUsername] returning = '{}'", systemAccount);

        return OperationResult.ofSuccess(systemAccount);
    }

    @Override
    public OperationResult<Void> migratePassword(@NonNull Identity account, @NonNull String argon2Password) {
        // Only the hash length is logged, so the password value never reaches the logs.
        log.debug("[migratePassword] identity = '{}', password length = '{}'", account, argon2Password.length());

        SystemAccountEntity accountEntity;
        try {
            // The lookup is by the numeric id inside the Identity. A null result means no such
            // account and is handled below.
            accountEntity = systemAccountRepository.findById(account.getId());
        } catch (Exception e) {
            log.warn("[migratePassword] failed to find account by id '{}'", account, e);
            throw e;
        }

        if (accountEntity == null) {
            log.debug("[migratePassword] failed to migrate password, account not found by id '{}'", account);

            return OperationResult.ofFailure(ErrorMessage.of(ECommonErrorType.NOT_FOUND));
        }

        // Both the new hash and the migrated flag are set on the loaded entity before the single
        // save. That way, one repository write persists the password and marks it as migrated
        // together.
        accountEntity.setPassword(argon2Password);
        accountEntity.setPasswordMigrated(true);

        try {
            systemAccountRepository.save(accountEntity);
        } catch (Exception e) {
            log.debug("[migratePassword] failed to save account with new password", e);
            throw e;
        }

        log.debug("[migratePassword] returning success");

        // A Void success has no payload, so null is its value.
        return OperationResult.ofSuccess(null);
    }
}
