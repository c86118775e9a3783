/*
 * Manages system accounts and their RADIUS settings: it creates and deletes accounts, changes auth
 * methods, roles, passwords and themes, and reads accounts, accounting records and API tokens.
 * Every repository is fetched on each call through RepositoryProvider.lookup, so the class keeps
 * no data of its own beyond its collaborators. Passwords of LOCAL accounts are hashed with an
 * Argon2 encoder before storage, and their plain length is kept as a string. Changes are announced
 * through Spring's ApplicationEventPublisher. Transactional methods hand the publish to
 * TxSynchronization.afterCommit, while createAccount, recoveryPassword and saveTheme publish at
 * once. New accounts and saved RADIUS configs are attached to the oldest group, and the oldest
 * stored RADIUS config is returned as the current one.
 */
package net.dravevan.service.priv.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.TxSynchronization;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.User;
import net.dravevan.common.ui.theme.ThemeChangedEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.SystemAccountFilter;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.account.account_to_tag.SystemAccountToTagRepository;
import net.dravevan.data.repository.account.accounting.AccountingRepository;
import net.dravevan.data.repository.account.radius.RadiusConfigRepository;
import net.dravevan.data.repository.comment.CommentRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.system.api.ApiTokenRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.account.accounting.AccountingRecordEntity;
import net.dravevan.data.schema.account.radius.RadiusConfigEntity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.service.priv.PrivateUserManagementService;
import net.dravevan.unsorted.event.AccessRoleChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;
import net.dravevan.unsorted.event.RadiusConfigEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Pageable;
import org.springframework.security.crypto.argon2.Argon2PasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.token.TokenModule;
import software.pritanor.dravevan.common.aaa.impl.RadiusAAAProvider;
import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.RadiusConfig;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

@Builder
public class PrivateUserManagementServiceImpl implements PrivateUserManagementService {

    private static final Logger log = LoggerFactory.getLogger(PrivateUserManagementServiceImpl.class);

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    /**
     * Initialized in place, so Lombok leaves it out of the builder and every instance hashes with
     * its own default-parameter Argon2 encoder.
     */
    @NonNull
    private final PasswordEncoder passwordEncoder = new Argon2PasswordEncoder();

    /**
     * Used only by testRadiusConfig, to try a login against a candidate configuration.
     */
    @NonNull
    private final RadiusAAAProvider radiusAAAProvider;

    @NonNull
    private final TokenModule tokenModule;

    /**
     * Source of every repository; each method looks up the repository it needs at call time
     * instead of holding references.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    public boolean createAccount(@NonNull SystemAccountEntity account, @NonNull DravevanUser dravevanUser) {
        log.trace("Creating new account '{}'", account.getUsername());

        if (AuthenticationType.LOCAL.equals(account.getAuthType())) {
            log.trace("Encoding account password and password length");
            // For LOCAL accounts the password must be non-null. Its length is stored before
            // hashing, because the hash no longer shows it: a six-character password such as
            // "abcdef" gives "6". The caller's entity is changed in place, so even after a failed
            // save it holds the hash, not the plain text.
            account.setPasswordLength(String.valueOf(account.getPassword().length()));
            account.setPassword(passwordEncoder.encode(account.getPassword()));
        }

        // new accounts are assigned to the oldest group
        account.setGroup(repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc());

        try {
            repositoryProvider.lookup(SystemAccountRepository.class).save(account);
        } catch (DataIntegrityViolationException e) {
            // Logs the most specific cause, such as the database's constraint message, and reports
            // failure as a boolean instead of throwing.
            log.info("Failed to create account, cause: {}", e.getMostSpecificCause().getMessage());
            return false;
        }

        log.info("New account created. {}", account);
        eventPublisher.publishEvent(new EntitySetChangeEvent(SystemAccountEntity.class, EntitySetOperation.ADD, account)
                .withUserInfo((User) dravevanUser)
        );

        return true;
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void deleteAccounts(@NonNull List<SystemAccountEntity> accountsToDelete, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("Deleting {} account(s)", Arrays.toString(accountsToDelete.toArray()));

        // Loads every account and removes the requested ones, matched with equals, so what remains
        // is the set that would survive the deletion.
        Collection<SystemAccountEntity> allStoredAccounts = repositoryProvider.lookup(SystemAccountRepository.class).findAll();
        List<SystemAccountToTagEntity> systemAccountToTagsToDelete = new LinkedList<>();

        allStoredAccounts.removeAll(accountsToDelete);

        boolean adminLocalAccountRemains = false;

        // look through every local admin accounts, if there is at least one local admin account to remain, operation is determined feasible
        for (SystemAccountEntity account : allStoredAccounts) {
            // Example: stored A (LOCAL administrator) and B (LOCAL, other role); deleting [B]
            // leaves A and goes ahead, while deleting [A] leaves only B and throws. An empty
            // request keeps every account, so it succeeds only if a local administrator already
            // exists.
            if (AuthenticationType.LOCAL.equals(account.getAuthType()) && Role.ADMINISTRATOR.equals(account.getRole())) {
                adminLocalAccountRemains = true;
                break;
            }
        }

        if (adminLocalAccountRemains) {
            // Referencing rows are handled first. Devices lose their owner, then each account's
            // tag links and comments are deleted, and the accounts themselves are deleted last.
            repositoryProvider.lookup(DeviceRepository.class).setDeviceOwnerToNull(accountsToDelete);

            for (SystemAccountEntity account : accountsToDelete) {
                // Tag links are read before they are deleted, so the REMOVE event can still carry
                // them.
                systemAccountToTagsToDelete.addAll(repositoryProvider.lookup(SystemAccountToTagRepository.class).findSystemAccountToTagsByAccount(account));
                repositoryProvider.lookup(SystemAccountToTagRepository.class).deleteAllByAccount(account);
                repositoryProvider.lookup(CommentRepository.class).deleteAllByAccountId(account.getId());
            }

            repositoryProvider.lookup(SystemAccountRepository.class).deleteAll(accountsToDelete);

            // Both REMOVE events, tags first, are handed to TxSynchronization.afterCommit instead
            // of being published directly inside the transactional method.
            TxSynchronization.afterCommit(() -> {
                eventPublisher.publishEvent(new EntitySetChangeEvent(SystemAccountToTagEntity.class, EntitySetOperation.REMOVE, systemAccountToTagsToDelete)
                        .withUserInfo((User) dravevanUser));

                eventPublisher.publishEvent(new EntitySetChangeEvent(SystemAccountEntity.class, EntitySetOperation.REMOVE, accountsToDelete)
                        .withUserInfo((User) dravevanUser));
            });

        } else {
            log.info("Unable to delete accounts, 1 local administrator account must be present!");
            // Thrown before any write and listed in rollbackFor, so a refused request leaves no
            // partial deletion.
            throw new ServiceException("One local administrator account must be present in Dravevan");
        }
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void updateAuthMethod(@NonNull SystemAccountEntity account, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.debug("Updating authentication for '{}' account", account.getUsername());

        // The stored account is found by username, not id, and only the auth type and password are
        // taken from the given entity.
        SystemAccountEntity storedAccount = repositoryProvider.lookup(SystemAccountRepository.class).findByUsername(account.getUsername());

        if (storedAccount != null) {
            AuthenticationType authType = account.getAuthType();

            storedAccount.setAuthType(authType);

            if (authType == AuthenticationType.LOCAL) {
                // Switching to LOCAL needs a non-null password on the given entity; it is hashed,
                // its length kept and the account marked as migrated. Any other type clears the
                // password, its length and the migrated flag.
                storedAccount.setPasswordLength(String.valueOf(account.getPassword().length()));
                storedAccount.setPassword(passwordEncoder.encode(account.getPassword()));
                storedAccount.setPasswordMigrated(true);
            } else {
                storedAccount.setPasswordLength(null);
                storedAccount.setPassword(null);
                storedAccount.setPasswordMigrated(false);
            }

            log.info("Account '{}' authentication updated", account.getUsername());

            repositoryProvider.lookup(SystemAccountRepository.class).save(storedAccount);

            // The MODIFY event carries the stored entity, not the argument.
            TxSynchronization.afterCommit(() -> eventPublisher.publishEvent(new EntitySetChangeEvent(SystemAccountEntity.class, EntitySetOperation.MODIFY, storedAccount)
                    .withUserInfo((User) dravevanUser))
            );

        } else {
            log.info("Unable to update authentication for '{}' account", account.getUsername());
            throw new ServiceException("Account does not exists anymore");
        }
    }

    @Override
    public void recoveryPassword(@NonNull String username, @NonNull String newPassword, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.debug("Recovering password for '{}' account", username);

        SystemAccountEntity updatedAccount = repositoryProvider.lookup(SystemAccountRepository.class).findByUsername(username);

        if (updatedAccount != null) {
            updatedAccount.setPasswordLength(String.valueOf(newPassword.length()));
            updatedAccount.setPassword(passwordEncoder.encode(newPassword));
            updatedAccount.setPasswordMigrated(true);

            repositoryProvider.lookup(SystemAccountRepository.class).save(updatedAccount);

            log.info("Account '{}' password updated", username);

            eventPublisher.publishEvent(new EntitySetChangeEvent(SystemAccountEntity.class, EntitySetOperation.MODIFY, updatedAccount)
                    .withUserInfo((User) dravevanUser));

        } else {
            log.info("Unable to update password for '{}' account. Not found", username);
            throw new ServiceException("Account no longer exists");
        }
    }

    @Override
    @Transactional
    public SystemAccountEntity setAccountRole(@NonNull SystemAccountEntity account, @NonNull Role role, @NonNull DravevanUser dravevanUser) throws NotFoundException {

        // Reloads by id so the comparison uses the stored role rather than the caller's copy; a
        // null result becomes NotFoundException.
        SystemAccountEntity freshAccount = repositoryProvider.lookup(SystemAccountRepository.class).findById(account.getId());

        if (freshAccount == null) {
            throw new NotFoundException("System account not found");
        }

        // An unchanged role means no save and no event; the reloaded entity is returned either
        // way.
        if (role != freshAccount.getRole()) {
            // The old role is captured before setRole so AccessRoleChangedEvent can report both
            // the old and the new role.
            Role oldRole = freshAccount.getRole();
            freshAccount.setRole(role);

            repositoryProvider.lookup(SystemAccountRepository.class).save(freshAccount);

            TxSynchronization.afterCommit(() -> eventPublisher.publishEvent(new AccessRoleChangedEvent(freshAccount, oldRole)
                    .withUserInfo((User) dravevanUser))
            );
        }

        return freshAccount;
    }

    @Override
    public List<SystemAccountEntity> getSystemAccounts(@NonNull SystemAccountFilter filter) {
        // Filtering and counting are left to the repository; the two filter-based methods pass the
        // filter through unchanged.
        return repositoryProvider.lookup(SystemAccountRepository.class).getSystemAccounts(filter);
    }

    @Override
    public long countSystemAccounts(@NonNull SystemAccountFilter filter) {
        return repositoryProvider.lookup(SystemAccountRepository.class).countSystemAccounts(filter);
    }

    @Override
    public long countSystemAccounts() {
        return repositoryProvider.lookup(SystemAccountRepository.class).count();
    }

    @Override
    public List<SystemAccountEntity> pageSystemAccounts(@NonNull Pageable pageable) {
        return repositoryProvider.lookup(SystemAccountRepository.class).pageSystemAccounts(pageable);
    }

    @Override
    public List<AccountingRecordEntity> pageAccountingRecord(@NonNull Pageable pageable) {
        return repositoryProvider.lookup(AccountingRepository.class).pageAccountingRecords(pageable);
    }

    @Override
    public long countAccountingRecord() {
        return repositoryProvider.lookup(AccountingRepository.class).count();
    }

    @Override
    public Collection<String> getUsernames(boolean includeDravevanName) {
        // Names come from loading every account; duplicates or ordering follow whatever findAll
        // returns.
        List<String> userNames = repositoryProvider.lookup(SystemAccountRepository.class)
                .findAll().stream().map(SystemAccountEntity::getUsername)
                .collect(Collectors.toList());

        // Appends the literal entry "None" after the account names when asked; with no accounts
        // the result is just that one entry.
        if (includeDravevanName) {
            userNames.add("None");
        }

        return userNames;
    }

    @Override
    public Collection<String> getLocalAccountsUsernames() {
        // Filters in memory over all accounts, keeping only the LOCAL ones.
        return repositoryProvider.lookup(SystemAccountRepository.class).findAll().stream()
                .filter(systemAccount -> systemAccount.getAuthType() == AuthenticationType.LOCAL)
                .map(SystemAccountEntity::getUsername)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<SystemAccountEntity> findAllAccounts() {
        // Copies into a new ArrayList so callers get a List whatever collection type findAll
        // returns.
        return new ArrayList<>(repositoryProvider.lookup(SystemAccountRepository.class).findAll());
    }

    @Override
    @Transactional
    public void saveTheme(@NonNull String theme, @NonNull DravevanUser dravevanUser) {
        // The account is reloaded by the id of the current user's account. The theme is set on it
        // inside this transaction, with no explicit save call, and ThemeChangedEvent is published
        // immediately.
        SystemAccountEntity account = repositoryProvider.lookup(SystemAccountRepository.class).findById(dravevanUser.getAccount().getId());

        account.setTheme(theme);

        eventPublisher.publishEvent(new ThemeChangedEvent(theme).withUserInfo((User) dravevanUser));
    }

    @Override
    public String getTheme(@NonNull SystemAccountEntity account) {
        // Reads the theme from a fresh load by id, not from the passed entity's own field.
        return repositoryProvider.lookup(SystemAccountRepository.class).findById(account.getId()).getTheme();
    }

    @Override
    public RadiusConfigEntity getRadiusConfig() {
        // Returns null when no config has been stored.
        log.debug("Getting radius config");

        // the oldest stored configuration is the one in use
        return repositoryProvider.lookup(RadiusConfigRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .orElse(null);
    }

    @Override
    @Transactional
    public RadiusConfigEntity saveRadiusConfig(@NonNull RadiusConfigEntity config, @NonNull DravevanUser dravevanUser) {
        log.info("Saving radius config {}", config);

        // assign to the oldest group
        final GroupEntity group = repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

        // The config's group is overwritten on every save, whatever the caller set.
        config.setGroup(group);

        final RadiusConfigEntity savedConfig = repositoryProvider.lookup(RadiusConfigRepository.class).save(config);

        // The event carries the instance returned by save, which is also what the caller gets
        // back.
        TxSynchronization.afterCommit(() -> eventPublisher.publishEvent(new RadiusConfigEvent(savedConfig).withUserInfo((User) dravevanUser)));

        return savedConfig;
    }

    @Override
    public boolean testRadiusConfig(@NonNull String username, @NonNull String password, @NonNull RadiusConfigEntity configEntity) {
        log.info("Testing radius '{}'", configEntity);

        // Builds the config straight from the entity's fields, so a candidate can be tried without
        // being stored. The result is whatever the provider's authentication returns for these
        // credentials.
        final RadiusConfig radiusConfig = new RadiusConfig(
                configEntity.getEnabled(), configEntity.getServerAddress(),
                configEntity.getSharedSecret(), configEntity.getAuthPort(),
                configEntity.getAuthProtocol(), configEntity.getAcctPort());

        return radiusAAAProvider.authentication(username, password, radiusConfig);
    }

    @Override
    public ApiTokenEntity getToken(@NonNull String token) {
        // An unknown token gives null rather than an empty Optional.
        final Optional<ApiTokenEntity> apiToken = repositoryProvider.lookup(ApiTokenRepository.class).findByToken(token);
        return apiToken.orElse(null);
    }
}
