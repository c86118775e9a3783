/*
 * Checks a login attempt against the locally stored system account, upgrades that account's
 * password hash when needed, and then hands the actual authentication and session handling to the
 * common AAA service. A login returns the stored account only when the common service accepts the
 * credentials, and null in every other case. Logout is passed straight to the common service.
 */
package software.pritanor.dravevan.aaa.impl;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.aaa.spi.DravevanAAAService;
import software.pritanor.dravevan.common.aaa.spi.AAAService;
import software.pritanor.dravevan.common.aaa.spi.AccountingException;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.account.SystemAccountDatabaseService;

/**
 * Entrypoint implementation for external modules to our AAA module.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class DravevanAAAServiceImpl implements DravevanAAAService {

    @NonNull
    private final AAAService commonAaaService;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final PasswordMigrator passwordMigrator;

    @NonNull
    private final SystemAccountDatabaseService systemAccountDatabaseService;

    @Override
    public SystemAccount login(String username, String password, String sessionId, String ipAddress) throws AccountingException {
        // Only the password length is logged, and null is logged when no password was given.
        log.debug("[login] username = '{}', password length = '{}', session ID = '{}', IP address = '{}'", username, password != null ? password.length() : null, sessionId, ipAddress);

        // A failed lookup or an unknown user returns null before the common service is called, so
        // no login attempt reaches it for such users.
        OperationResult<SystemAccount> result = this.systemAccountDatabaseService.findByUsername(username);
        if (result.isFailure()) {
            log.debug("Failed to fetch account '{}'", result.prettyErrorMessage());
            return null;
        }

        final SystemAccount storedAccount = result.getData();
        if (storedAccount == null) {
            log.debug("Account not found");
            return null;
        } else {
            log.debug("Found account = '{}'", storedAccount);
        }

        // Migration failures are logged and swallowed so that they never block the login; a null
        // password also ends up here, because migrate rejects null arguments with an exception.
        try {
            this.passwordMigrator.migrate(storedAccount, password);
        } catch (Exception e) {
            log.warn("Failed to migrate account password, username = '{}'", username, e);
        }

        // Delegate to common AAA service
        final boolean loggedIn = this.commonAaaService.login(username, password, sessionId, ipAddress);
        if (loggedIn) {
            return storedAccount;
        }

        return null;
    }

    @Override
    public void logout(@NonNull String username, @NonNull String sessionId, long sessionDuration, boolean sessionExpired) {
        this.commonAaaService.logout(username, sessionId, sessionDuration, sessionExpired);
    }
}
