/*
 * Logs users in and out through the AAA service and ties the result to the current UI session,
 * while also listening for Vaadin session start and end. A login creates a fresh user session id,
 * authenticates the session through SecurityUtils and refreshes the shared DravevanUser. An
 * explicit logout and a destroyed session both report the end of the session, with its duration,
 * through handleLogout.
 */
package net.dravevan.ui.support;

import com.vaadin.server.SessionDestroyEvent;
import com.vaadin.server.SessionDestroyListener;
import com.vaadin.server.SessionInitEvent;
import com.vaadin.server.SessionInitListener;
import com.vaadin.server.VaadinSession;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.SecurityUtils;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.account.SystemAccountEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.aaa.spi.DravevanAAAService;
import software.pritanor.dravevan.common.aaa.spi.AccountingException;
import software.pritanor.dravevan.persistence.impl.querydsl.account.SystemAccountMapper;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;

@RequiredArgsConstructor
public class AuthenticationSupport implements SessionInitListener, SessionDestroyListener {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationSupport.class);

    private static final long serialVersionUID = 802806689748381898L;

    @NonNull
    private final DravevanAAAService dravevanAaaService;

    @NonNull
    private final DravevanUser dravevanUser;

    @NonNull
    private final SystemAccountMapper systemAccountMapper;

    /**
     * Returns false without touching the session when the AAA service returns no account; an
     * AccountingException from the service propagates to the caller.
     */
    public boolean login(@NonNull String username, @NonNull String password, @NonNull String ipAddress) throws AccountingException {
        // A new random id is made for each login attempt, and the same id goes both to the AAA
        // service and into the authenticated session, so the later logout report carries the
        // matching id.
        String userSessionId = UUID.randomUUID().toString();
        SystemAccount systemAccount = dravevanAaaService.login(username, password, userSessionId, ipAddress);
        if (systemAccount == null) {
            return false;
        } else {
            SystemAccountEntity systemAccountEntity = systemAccountMapper.toEntity(systemAccount);
            SecurityUtils.authenticateUserSession(systemAccountEntity, userSessionId);
            // Refreshed only after the session is authenticated, so dravevanUser reflects the new
            // account.
            dravevanUser.update();
            log.debug("Dravevan user info updated. '{}'", dravevanUser);
            return true;
        }
    }

    /**
     * Does nothing when no one is logged in. handleLogout reads the account, session id and
     * duration from SecurityUtils, so it is called before the session is invalidated.
     */
    public void logout() {
        if (SecurityUtils.isLoggedIn()) {
            dravevanUser.update();
            handleLogout(false);
            SecurityUtils.invalidateUserSession();
        }
    }

    @Override
    public void sessionInit(SessionInitEvent event) {
        String id = VaadinSession.getCurrent().getSession().getId();
        log.debug("New session initialized, http session id = '{}'", id);
    }

    @Override
    public void sessionDestroy(SessionDestroyEvent event) {
        log.debug("Session destroyed, http session id = '{}', user session id = '{}'",
                SecurityUtils.getHttpSessionId(), SecurityUtils.getUserSessionId());

        // Only authenticated sessions are reported, and true is passed to mark the end as an
        // expiry rather than an explicit logout.
        if (SecurityUtils.isLoggedIn()) {
            handleLogout(true);
        }
    }

    /**
     * Called with false by logout and with true on session destruction. If no account is found, it
     * only logs a warning and sends nothing to the AAA service.
     */
    private void handleLogout(boolean sessionExpired) {
        SystemAccountEntity account = SecurityUtils.getLoggedAccount();
        if (account == null) {
            log.warn("Unable to logout user, user not found ( not logged-in )");
        } else {
            long sessionDuration = SecurityUtils.getUserSessionDuration();
            String userSessionId = SecurityUtils.getUserSessionId();
            dravevanAaaService.logout(account.getUsername(), userSessionId, sessionDuration, sessionExpired);
        }
    }

}
