package net.dravevan.business.aaa;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.aaa.event.UserLoginFailedEvent;
import net.dravevan.business.aaa.event.UserLoginSuccessfulEvent;
import net.dravevan.business.aaa.event.UserLogoutEvent;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.schema.AuthenticationType;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

/**
 * Providers are keyed by authentication type. Adding a second provider of the same type replaces
 * the first.
 */
@Slf4j
@RequiredArgsConstructor
class AAAHandlerImpl implements AAAHandler {
    /**
     * Rises on each successful login and falls on each logout.
     */
    private final AtomicInteger loggedUserCount = new AtomicInteger(0);
    private final ApplicationEventPublisher eventPublisher;
    private final Map<AuthenticationType, AAAProvider> aaaProviders = new HashMap<>();
    private final SystemAccountRepository accountRepo;

    @Override
    public void addAAAProvider(AAAProvider provider) {
        this.aaaProviders.put(provider.getAuthenticationType(), provider);
    }

    /**
     * An AccountingException from any provider's START record rolls back the transaction and
     * reaches the caller.
     */
    @Override
    @Transactional(rollbackFor = AccountingException.class)
    public SystemAccount login(String username, String password, String sessionId, String ipAddress)
        throws AccountingException {
        log.trace("User '{}' attempting to log in.", username);

        // An unknown username is reported as a failed login, the same as a wrong password.
        SystemAccount storedAccount = accountRepo.findByUsername(username);

        if (storedAccount == null) {
            return onFailedLogin(username, ipAddress);
        }

        // Accounts with role NONE get null without a failed-login event.
        if (storedAccount.getRole() == Role.NONE) {
            log.info("Login for account '{}' rejected - account role is '{}'", username, Role.NONE.toString());
            return null;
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
                aaaProvider.accounting(AccountingType.START, storedAccount, sessionId, tempRef, 0);
            }

            return onSuccessfulLogin(storedAccount, ipAddress);
        } else {
            return onFailedLogin(username, ipAddress);
        }

    }

    @Override
    public void logout(SystemAccount acc, String sessionId, long sessionDuration, boolean sessionExpired) {
        log.info("User '{}' logged out.", acc.getUsername());

        // Logout always completes. Accounting errors do not stop the logout event or the counter
        // decrement.
        try {
            for (AAAProvider provider : aaaProviders.values()) {
                provider.accounting(AccountingType.STOP, acc, sessionId, null, sessionDuration);
            }
        } catch (AccountingException ignored) {
            // accounting failures are ignored on logout
        }

        onUserLogout(acc, sessionExpired);
    }

    private void onUserLogout(SystemAccount userAccount, boolean sessionExpired) {
        loggedUserCount.decrementAndGet();

        UserLogoutEvent event = new UserLogoutEvent(userAccount, sessionExpired);
        eventPublisher.publishEvent(event);
    }

    private SystemAccount onFailedLogin(String username, String ipAddress) {
        log.warn("Login attempt for user '{}' from '{}' failed.", username, ipAddress);

        UserLoginFailedEvent event = new UserLoginFailedEvent(username, ipAddress);
        eventPublisher.publishEvent(event);

        return null;
    }

    private SystemAccount onSuccessfulLogin(SystemAccount account, String ipAddress) {
        loggedUserCount.incrementAndGet();

        log.info("User '{}' logged in from '{}'.", account.getUsername(), ipAddress);

        UserLoginSuccessfulEvent event = new UserLoginSuccessfulEvent(account);
        eventPublisher.publishEvent(event);

        return account;
    }
}
