package software.pritanor.dravevan.common.aaa.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.common.aaa.spi.AAAService;
import software.pritanor.dravevan.common.aaa.spi.AAAStorage;
import software.pritanor.dravevan.common.aaa.spi.AccountingException;
import software.pritanor.dravevan.common.aaa.spi.data.Account;
import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.common.aaa.spi.event.UserLoginFailedEvent;
import software.pritanor.dravevan.common.aaa.spi.event.UserLoginSuccessfulEvent;
import software.pritanor.dravevan.common.aaa.spi.event.UserLogoutEvent;

/**
 * Providers are keyed by authentication type. Adding a second provider of the same type replaces
 * the first.
 */
@Slf4j
@RequiredArgsConstructor
class AAAServiceImpl implements AAAService {
    /**
     * Rises on each successful login and falls on each logout.
     */
    private final AtomicInteger loggedUserCount = new AtomicInteger(0);
    private final ApplicationEventPublisher eventPublisher;
    private final Map<AuthenticationType, AAAProvider> aaaProviders = new HashMap<>();
    private final AAAStorage storage;

    public void addAAAProvider(AAAProvider provider) {
        this.aaaProviders.put(provider.getAuthenticationType(), provider);
    }

    /**
     * An AccountingException from any provider's START record rolls back the transaction and
     * reaches the caller.
     */
    @Override
    @Transactional(rollbackFor = AccountingException.class)
    public boolean login(String username, String password, String sessionId, String ipAddress)
        throws AccountingException {
        log.trace("User '{}' attempting to log in.", username);

        // An unknown username is reported as a failed login, the same as a wrong password.
        Account storedAccount = storage.findByUsername(username);

        if (storedAccount == null) {
            return onFailedLogin(username, ipAddress);
        }

        // Accounts with role NONE are refused without a failed-login event.
        if (storedAccount.getRole() == Role.NONE) {
            log.info("Login for account '{}' rejected - account role is '{}'", username, Role.NONE.toString());
            return false;
        }

        AAAProvider provider = aaaProviders.get(storedAccount.getAuthType());

        boolean loggedIn = provider.authentication(storedAccount, password);

        if (loggedIn) {
            AAAProvider tempRef = provider;

            log.debug(
                "AAA provider '{}' successfully authenticated '{}' with '{}' character password.",
                provider.getClass().getSimpleName(),
                username,
                password.length());

            // Every provider records the session start, not only the one that authenticated;
            // tempRef tells each provider which provider authenticated.
            for (AAAProvider aaaProvider : aaaProviders.values()) {
                aaaProvider.accounting(AccountingType.START, username, sessionId, tempRef, 0);
            }

            return onSuccessfulLogin(storedAccount, ipAddress);
        } else {
            return onFailedLogin(username, ipAddress);
        }

    }

    @Override
    public void logout(String username, String sessionId, long sessionDuration, boolean sessionExpired) {
        log.info("User '{}' logged out.", username);

        // Logout always completes. Accounting errors do not stop the logout event or the counter
        // decrement.
        try {
            for (AAAProvider provider : aaaProviders.values()) {
                provider.accounting(AccountingType.STOP, username, sessionId, null, sessionDuration);
            }
        } catch (AccountingException ignored) {
            // accounting failures are ignored on logout
        }

        onUserLogout(username, sessionExpired);
    }

    private void onUserLogout(String username, boolean sessionExpired) {
        loggedUserCount.decrementAndGet();

        UserLogoutEvent event = new UserLogoutEvent(username, sessionExpired);
        eventPublisher.publishEvent(event);
    }

    private boolean onFailedLogin(String username, String ipAddress) {
        log.warn("Login attempt for user '{}' from '{}' failed.", username, ipAddress);

        UserLoginFailedEvent event = new UserLoginFailedEvent(username, ipAddress);
        eventPublisher.publishEvent(event);

        return false;
    }

    private boolean onSuccessfulLogin(Account account, String ipAddress) {
        loggedUserCount.incrementAndGet();

        log.info("User '{}' logged in from '{}'.", account.getUsername(), ipAddress);

        UserLoginSuccessfulEvent event = new UserLoginSuccessfulEvent(account);
        eventPublisher.publishEvent(event);

        return true;
    }
}
