/*
 * Declares system account management for the Vaadin UI: creating, deleting and editing accounts,
 * password recovery, role assignment, filtered and paged account listing, accounting records,
 * per-user themes, RADIUS configuration and API token lookup. Changes take the acting
 * DravevanUser, while the listing and lookup methods take none.
 */
package net.dravevan.service.pub.vaadin;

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
import net.dravevan.service.PublicService;

import org.springframework.data.domain.Pageable;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * The whole interface is deprecated, so any code that names this type draws a compiler deprecation
 * warning.
 */
@Deprecated
public interface VaadinUserManagementService extends PublicService {

    boolean createAccount(@NonNull SystemAccountEntity account, @NonNull DravevanUser dravevanUser);

    void deleteAccounts(@NonNull List<SystemAccountEntity> accountsToDelete, @NonNull DravevanUser user) throws ServiceException;

    void updateAuthMethod(@NonNull SystemAccountEntity accountToUpdate, @NonNull DravevanUser dravevanUser) throws ServiceException;

    /**
     * Password comes before username and both are Strings, so the compiler cannot catch swapped
     * arguments.
     */
    void recoveryPassword(@NonNull String password, @NonNull String username, @NonNull DravevanUser dravevanUser) throws ServiceException;

    /**
     * Unlike the neighbouring edits, a failure here is reported as NotFoundException rather than
     * ServiceException.
     */
    SystemAccountEntity setAccountRole(@NonNull SystemAccountEntity accountToEdit, @NonNull Role role, @NonNull DravevanUser dravevanUser) throws NotFoundException;

    /**
     * The filtered getter and count take the same SystemAccountFilter so a view can pair a total
     * with its rows; the unfiltered count and page below are deprecated on top of the interface
     * itself.
     */
    List<SystemAccountEntity> getSystemAccounts(@NonNull SystemAccountFilter accountFilter);

    long countSystemAccounts(@NonNull SystemAccountFilter accountFilter);

    @Deprecated
    long countSystemAccounts();

    @Deprecated
    List<SystemAccountEntity> pageSystemAccounts(@NonNull Pageable pageable);

    List<AccountingRecordEntity> pageAccountingRecord(@NonNull Pageable pageable);

    long countAccountingRecord();

    /**
     * The flag decides whether disabled accounts are dropped from the returned usernames.
     */
    Collection<String> getUsernames(boolean removeDisabledAccounts);

    Collection<String> getLocalAccountsUsernames();

    List<SystemAccountEntity> findAllAccounts();

    void saveTheme(@NonNull String theme, @NonNull DravevanUser dravevanUser);

    String getTheme(@NonNull SystemAccountEntity accountEntity);

    RadiusConfigEntity getRadiusConfig();

    RadiusConfigEntity saveRadiusConfig(@NonNull RadiusConfigEntity config, @NonNull DravevanUser user);

    boolean testRadiusConfig(
        @NonNull String username,
        @NonNull String password,
        @NonNull RadiusConfigEntity config,
        @NonNull DravevanUser user);

    /**
     * Resolves a token from the raw authorization header value, with no acting user.
     */
    ApiTokenEntity getToken(@NonNull String authHeader);
}
