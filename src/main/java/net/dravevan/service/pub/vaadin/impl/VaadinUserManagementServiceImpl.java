/*
 * Exposes account, role, theme, RADIUS, accounting-record and API-token operations to the Vaadin
 * layer by passing each call to a PrivateUserManagementService supplied through the Lombok
 * builder. The class holds no state besides that delegate, and results and exceptions from it are
 * returned or propagated unchanged. Most operations that change data first write an info log line
 * naming the acting user's username, and then delegate. Reads, counts and recoveryPassword are not
 * logged. Lombok null checks on the parameters reject null arguments with a NullPointerException
 * before the delegate is reached.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.account.SystemAccountFilter;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.accounting.AccountingRecordEntity;
import net.dravevan.data.schema.account.radius.RadiusConfigEntity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.service.priv.PrivateUserManagementService;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;

import org.springframework.data.domain.Pageable;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@Slf4j
@Builder
public class VaadinUserManagementServiceImpl implements VaadinUserManagementService {

    @NonNull
    private final PrivateUserManagementService privateUserManagementService;

    @Override
    public RadiusConfigEntity getRadiusConfig() {
        return privateUserManagementService.getRadiusConfig();
    }

    @Override
    public boolean createAccount(@NonNull SystemAccountEntity account, @NonNull DravevanUser dravevanUser) {
        // The log line is written before delegation, so the attempt is recorded even when the
        // delegate returns false or throws.
        log.info("User '{}' creating new '{}'", dravevanUser.getUsername(), account);
        return privateUserManagementService.createAccount(account, dravevanUser);
    }

    @Override
    public void deleteAccounts(@NonNull List<SystemAccountEntity> accounts, @NonNull DravevanUser dravevanUser) throws ServiceException {
        // Only the count and the usernames are logged, not whole entities; for accounts named u1
        // and u2 the message ends with "'2' account(s) : '[u1, u2]'".
        log.info("User '{}' deleting '{}' account(s) : '{}'",
                dravevanUser.getUsername(),
                accounts.size(),
                Arrays.toString(accounts.stream().map(SystemAccountEntity::getUsername).toArray()));
        privateUserManagementService.deleteAccounts(accounts, dravevanUser);
    }

    @Override
    public void updateAuthMethod(@NonNull SystemAccountEntity account, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' updating authentication '{}'", dravevanUser.getUsername(), account);
        privateUserManagementService.updateAuthMethod(account, dravevanUser);
    }

    @Override
    public void recoveryPassword(@NonNull String username, @NonNull String newPassword, @NonNull DravevanUser dravevanUser) throws ServiceException {
        // No log line is written here, so neither the username nor the new password appears in
        // this class's log output.
        privateUserManagementService.recoveryPassword(username, newPassword, dravevanUser);
    }

    @Override
    public SystemAccountEntity setAccountRole(@NonNull SystemAccountEntity account, @NonNull Role role, @NonNull DravevanUser dravevanUser) throws NotFoundException {
        // The returned entity comes straight from the delegate, and a NotFoundException it raises
        // propagates to the caller.
        log.info("User '{}' setting role '{}' for '{}'", dravevanUser.getUsername(), role, account);
        return privateUserManagementService.setAccountRole(account, role, dravevanUser);
    }

    @Override
    public List<SystemAccountEntity> getSystemAccounts(@NonNull SystemAccountFilter filter) {
        return privateUserManagementService.getSystemAccounts(filter);
    }

    @Override
    public long countSystemAccounts() {
        // The unfiltered count; the overload below applies a SystemAccountFilter instead.
        return privateUserManagementService.countSystemAccounts();
    }

    @Override
    public long countSystemAccounts(@NonNull SystemAccountFilter filter) {
        return privateUserManagementService.countSystemAccounts(filter);
    }

    @Override
    public List<SystemAccountEntity> pageSystemAccounts(@NonNull Pageable pageable) {
        return privateUserManagementService.pageSystemAccounts(pageable);
    }

    @Override
    public List<AccountingRecordEntity> pageAccountingRecord(@NonNull Pageable pageable) {
        return privateUserManagementService.pageAccountingRecord(pageable);
    }

    @Override
    public long countAccountingRecord() {
        return privateUserManagementService.countAccountingRecord();
    }

    @Override
    public Collection<String> getUsernames(boolean includeDravevanName) {
        // The flag is forwarded as given; its effect on the result is decided by the delegate.
        return privateUserManagementService.getUsernames(includeDravevanName);
    }

    @Override
    public Collection<String> getLocalAccountsUsernames() {
        return privateUserManagementService.getLocalAccountsUsernames();
    }

    @Override
    public List<SystemAccountEntity> findAllAccounts() {
        return privateUserManagementService.findAllAccounts();
    }

    @Override
    public void saveTheme(@NonNull String theme, @NonNull DravevanUser dravevanUser) {
        // Only the theme string and the username are logged; the delegate, not this class, decides
        // which account stores the theme.
        log.info("User '{}' setting theme to '{}'", dravevanUser.getUsername(), theme);
        privateUserManagementService.saveTheme(theme, dravevanUser);
    }

    @Override
    public String getTheme(@NonNull SystemAccountEntity account) {
        return privateUserManagementService.getTheme(account);
    }

    @Override
    public RadiusConfigEntity saveRadiusConfig(@NonNull RadiusConfigEntity config, @NonNull DravevanUser dravevanUser) {
        log.info("User '{}' updating '{}'", dravevanUser.getUsername(), config);
        return privateUserManagementService.saveRadiusConfig(config, dravevanUser);
    }

    @Override
    public boolean testRadiusConfig(@NonNull String username, @NonNull String password, @NonNull RadiusConfigEntity config, @NonNull DravevanUser dravevanUser) {
        // Only the password length is logged, so the password text never reaches the log.
        // dravevanUser is used for this log line only and is not passed to the delegate.
        log.info("User '{}' trigger radius test operation with username '{}', password length '{}' chars and '{}'",
                dravevanUser.getUsername(),
                username,
                password.length(),
                config);
        // The delegate's boolean is returned as is.
        return privateUserManagementService.testRadiusConfig(username, password, config);
    }

    @Override
    public ApiTokenEntity getToken(@NonNull String token) {
        // Logged at debug level without the token value, so the token text stays out of the log.
        log.debug("[getToken] fetching token from db");
        return privateUserManagementService.getToken(token);
    }
}
