package net.dravevan.service.priv;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.account.SystemAccountFilter;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.accounting.AccountingRecordEntity;
import net.dravevan.data.schema.account.radius.RadiusConfigEntity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.service.PrivateService;

import org.springframework.data.domain.Pageable;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Service providing user management.
 *
 */
public interface PrivateUserManagementService extends PrivateService {

    /**
     * As an interface field this is implicitly public, static and final, so every implementation
     * and caller shares the single value "None". Any code that compares a name against it depends
     * on that exact text, including its case.
     */
    String NO_OWNER_NAME = "None";

    /**
     * Create account.
     *
     * @param user    system account data
     * @param session caller
     * @return whether the account was created
     */
    boolean createAccount(@NonNull SystemAccountEntity user, @NonNull DravevanUser session);

    /**
     * Delete accounts.
     *
     * @param ids     system accounts to remove
     * @param session caller
     */
    void deleteAccounts(@NonNull List<SystemAccountEntity> ids, @NonNull final DravevanUser session) throws ServiceException;

    /**
     * Update system accounts auth method.
     *
     * @param target  system account to update
     * @param session caller
     */
    void updateAuthMethod(@NonNull SystemAccountEntity target, @NonNull final DravevanUser session) throws ServiceException;

    /**
     * Recover password for local account with matching {@code username}
     *
     * @param username    of account to recover password for
     * @param newPassword password to set
     * @param session     caller
     */
    void recoveryPassword(@NonNull String username, @NonNull String newPassword, @NonNull final DravevanUser session) throws ServiceException;

    /**
     * Updates {@code account} role.
     *
     * @param account the account to update the role of, not null
     * @param role    new role to assign
     * @param caller  not null
     * @throws NotFoundException if account is not found
     */
    SystemAccountEntity setAccountRole(@NonNull final SystemAccountEntity account, @NonNull final Role role, @NonNull final DravevanUser caller) throws NotFoundException;

    /**
     * Get system accounts matching {@code filter}.
     *
     * @param filter system account filter
     * @return fetched accounts
     */
    List<SystemAccountEntity> getSystemAccounts(@NonNull final SystemAccountFilter filter);

    /**
     * Counts system accounts matching {@code filter}.
     *
     * @param filter system account filter
     */
    long countSystemAccounts(@NonNull final SystemAccountFilter filter);

    /**
     * Counts all system accounts
     */
    @Deprecated
    long countSystemAccounts();

    /**
     * Get single page from system accounts table.
     *
     * @param pageable page
     * @return single page from system accounts table.
     */
    @Deprecated
    List<SystemAccountEntity> pageSystemAccounts(@NonNull Pageable pageable);


    /**
     * Get single page of accounting records.
     *
     * @param pageable page
     * @return single page of accounting records.
     */
    List<AccountingRecordEntity> pageAccountingRecord(@NonNull Pageable pageable);

    /**
     * Get count of accounting records
     *
     * @return count
     */
    long countAccountingRecord();


    /**
     * Get all usernames.
     *
     * @param includeDisabled whether to include disabled users
     * @return list of all usernames
     */
    Collection<String> getUsernames(boolean includeDisabled);

    /**
     * Get all local usernames.
     *
     * @return list of all local usernames
     */
    Collection<String> getLocalAccountsUsernames();

    /**
     * Get all user accounts.
     *
     * @return list of accounts
     */
    List<SystemAccountEntity> findAllAccounts();

    /**
     * Save default theme for account.
     *
     * @param defaultTheme theme
     * @param session      requesting binding
     */
    void saveTheme(@NonNull String defaultTheme, @NonNull final DravevanUser session);

    /**
     * Get default theme.
     *
     * @param user to retrieve default theme from
     * @return theme
     */
    String getTheme(@NonNull final SystemAccountEntity user);


    /**
     * Get radius config.
     *
     * @return config
     */
    RadiusConfigEntity getRadiusConfig();

    /**
     * Save radius config
     */
    RadiusConfigEntity saveRadiusConfig(@NonNull final RadiusConfigEntity cfg, @NonNull final DravevanUser session);

    /**
     * Test radius config
     *
     * @param testuser test username
     * @param testpass test password
     * @param cfg      tested config
     * @return test outcome
     */
    boolean testRadiusConfig(@NonNull final String testuser, @NonNull final String testpass, @NonNull final RadiusConfigEntity cfg);

    /**
     * Get API token
     *
     * @param token token str
     * @return entity
     */
    ApiTokenEntity getToken(@NonNull final String token);

}
