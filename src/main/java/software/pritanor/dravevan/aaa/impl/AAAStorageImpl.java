/*
 * Adapts the persistence layer to the storage port that the common AAA module reads from and
 * writes to. Account and LDAP lookups go through database services that return wrapped results or
 * plain entities, while RADIUS settings and accounting records go straight to repositories. Every
 * read copies the stored entity field by field into the AAA module's own data types and returns
 * null when nothing is found. The single write copies an accounting record the other way.
 */
package software.pritanor.dravevan.aaa.impl;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.account.accounting.AccountingRepository;
import net.dravevan.data.repository.account.radius.RadiusConfigRepository;
import net.dravevan.data.schema.account.accounting.AccountingRecordEntity;

import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.common.aaa.spi.AAAStorage;
import software.pritanor.dravevan.common.aaa.spi.data.Account;
import software.pritanor.dravevan.common.aaa.spi.data.AccountingRecord;
import software.pritanor.dravevan.common.aaa.spi.data.LDAPConfig;
import software.pritanor.dravevan.common.aaa.spi.data.RadiusConfig;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.account.SystemAccountDatabaseService;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfigDatabaseService;

/**
 * Implementation of {@link AAAStorage} module port.
 * This is used by the AAA module to fetch data from the persistence spi.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class AAAStorageImpl implements AAAStorage {

    @NonNull
    private final SystemAccountDatabaseService systemAccountDatabaseService;

    @NonNull
    private final LDAPConfigDatabaseService ldapConfigDatabaseService;

    @NonNull
    private final RadiusConfigRepository radiusConfigRepository;

    @NonNull
    private final AccountingRepository accountingRepository;

    /**
     * Returns null both when the lookup fails and when no account exists, so callers cannot tell
     * the two apart; only the failure is logged.
     */
    @Override
    public Account findByUsername(@NonNull String username) {
        OperationResult<SystemAccount> accountResult = this.systemAccountDatabaseService.findByUsername(username);

        if (accountResult.isFailure()) {
            log.warn("Failed to fetch system account, '{}'", accountResult.prettyErrorMessage());
            return null;
        }

        final SystemAccount systemAccount = accountResult.getData();
        if (systemAccount == null) {
            return null;
        }

        // The arguments are positional, so their order must follow the Account constructor.
        return new Account(systemAccount.getUsername(), systemAccount.getPassword(), systemAccount.getRole(), systemAccount.getAuthType());
    }

    @Override
    public RadiusConfig findRadiusConfig() {
        // Uses the RADIUS config with the earliest create time, so when several rows exist the
        // first one created wins; an empty result becomes null.
        return this.radiusConfigRepository
                .findFirstByOrderByCreateTimeAsc()
                .map(entity -> new RadiusConfig(
                        entity.getEnabled(),
                        entity.getServerAddress(),
                        entity.getSharedSecret(),
                        entity.getAuthPort(),
                        entity.getAuthProtocol(),
                        entity.getAcctPort()))
                .orElse(null);
    }

    @Override
    public LDAPConfig findLdapConfig() {
        // Takes the data of the oldest LDAP config by create time; a result with no data yields
        // null.
        final software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig entity = this.ldapConfigDatabaseService.findFirstByOrderByCreateTimeAsc().getData();
        if (entity == null) {
            return null;
        }

        // Ten fields are copied positionally, including the access password and the
        // certificate-check flag, so any new LDAP setting must be added here to reach the AAA
        // module.
        return new LDAPConfig(
                entity.getEnabled(),
                entity.getServerAddress(),
                entity.getPort(),
                entity.getAccessUser(),
                entity.getAccessPassword(),
                entity.getSecurity(),
                entity.getSkipCertCheck(),
                entity.getBaseDn(),
                entity.getUserIdentifier(),
                entity.getFilter());
    }

    /**
     * Copies all eight fields onto a new entity before handing it to the repository, including the
     * id, which comes from the caller rather than being left unset.
     */
    @Override
    public void save(@NonNull AccountingRecord accountingRecord) {
        AccountingRecordEntity entity = new AccountingRecordEntity();
        entity.setId(accountingRecord.getId());
        entity.setCreateTime(accountingRecord.getCreateTime());
        entity.setUsername(accountingRecord.getUsername());
        entity.setAuthenticatedBy(accountingRecord.getAuthenticatedBy());
        entity.setSessionId(accountingRecord.getSessionId());
        entity.setSessionStart(accountingRecord.getSessionStart());
        entity.setSessionEnd(accountingRecord.getSessionEnd());
        entity.setSessionDuration(accountingRecord.getSessionDuration());

        this.accountingRepository.save(entity);
    }

    /**
     * Looks up a single record by session id and returns null when none exists; the mapping
     * mirrors save field for field.
     */
    @Override
    public AccountingRecord findBySessionId(@NonNull String sessionId) {
        AccountingRecordEntity entity = this.accountingRepository.findBySessionId(sessionId);
        if (entity == null) {
            return null;
        }

        return new AccountingRecord(
                entity.getId(),
                entity.getCreateTime(),
                entity.getUsername(),
                entity.getAuthenticatedBy(),
                entity.getSessionId(),
                entity.getSessionStart(),
                entity.getSessionEnd(),
                entity.getSessionDuration());
    }
}
