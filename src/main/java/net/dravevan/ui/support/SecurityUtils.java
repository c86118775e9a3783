package net.dravevan.ui.support;

import com.vaadin.server.VaadinSession;

import java.time.Instant;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.data.schema.account.SystemAccountEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class allowing us to work with user authentication related methods.
 *
 */
public final class SecurityUtils {

    private static final Logger log = LoggerFactory.getLogger(SecurityUtils.class);

    /**
     * Key linking authenticated user session id to the existing {@link VaadinSession}
     */
    private static final String USER_SESSION_ID_ATTR_KEY = "user-session-id";
    /**
     * Recorded at login alongside the account, so log lines can pair the user session id with its
     * http session id.
     */
    private static final String HTTP_SESSION_ID_ATTR_KEY = "http-session-id";
    private static final String USER_SESSION_START_TIME_ATTR_KEY = "start-time";

    /**
     * Key linking authenticated {@link SystemAccountEntity} to the existing {@link VaadinSession}
     */
    private static final String SESSION_ACCOUNT_ATTR_KEY = "account";

    /**
     * Returns whether {@link VaadinSession} provided by {@link VaadinSession#getCurrent()} has an authenticated user associated.
     *
     * @return whether authenticated user is associated with actual {@link VaadinSession}
     */
    public static boolean isLoggedIn() {
        // Logged-in state depends only on the account attribute. This returns false when there is
        // no current Vaadin session.
        return getLoggedAccount() != null;
    }

    /**
     * Returns whether {@link VaadinSession} provided as the argument has authenticated user associated.
     *
     * @param session
     *         to check for authenticated user associated
     * @return whether authenticated user is associated with provided {@link VaadinSession}
     */
    public static boolean isLoggedIn(VaadinSession session) {
        if (session != null) {
            return session.getAttribute(SESSION_ACCOUNT_ATTR_KEY) != null;
        } else {
            return false;
        }
    }

    /**
     * Returns account which has been logged into {@link VaadinSession} provided by {@link VaadinSession#getCurrent()}.
     *
     * @return {@link SystemAccountEntity} that has been authenticated for provided user session
     */
    public static SystemAccountEntity getLoggedAccount() {
        if (VaadinSession.getCurrent() != null) {
            return (SystemAccountEntity) VaadinSession.getCurrent().getAttribute(SESSION_ACCOUNT_ATTR_KEY);
        } else {
            return null;
        }
    }

    /**
     * Returns http session id for current user session
     *
     * @return http session id of the current user session
     */
    public static String getHttpSessionId() {
        // Unlike getLoggedAccount, this does not check for a current session, so it throws
        // NullPointerException when none is bound.
        return (String) VaadinSession.getCurrent().getAttribute(HTTP_SESSION_ID_ATTR_KEY);
    }

    /**
     * Returns authenticated user session id value.
     *
     * @return authenticated user session id value tied to the {@link VaadinSession} provided by
     * {@link VaadinSession#getCurrent()}
     */
    public static String getUserSessionId() {
        return (String) VaadinSession.getCurrent().getAttribute(USER_SESSION_ID_ATTR_KEY);
    }

    /**
     * Returns start time for the current user session
     *
     * @return session start time in seconds
     */
    public static long getUserSessionStartTime() {
        // The cast unboxes the stored Long. If login never stored a start time, or there is no
        // current session, this throws NullPointerException.
        return (long) VaadinSession.getCurrent().getAttribute(USER_SESSION_START_TIME_ATTR_KEY);
    }

    /**
     * Returns current user session duration, to be used internally for audit purposes
     *
     * @return user session duration in seconds
     */
    public static long getUserSessionDuration() {
        // For example, a start time of 1000 and a current epoch second of 1090 give a duration of
        // 90.
        return Instant.now().getEpochSecond() - getUserSessionStartTime();
    }

    /**
     * Authenticate user session with provided account and session id.
     *
     * @param account
     *         logged in account
     * @param userSessionId
     *         authenticated session id
     */
    public static void authenticateUserSession(@NonNull SystemAccountEntity account, @NonNull String userSessionId) {
        final VaadinSession vaadinSession = VaadinSession.getCurrent();
        final String httpSessionId = vaadinSession.getSession().getId();

        log.debug("Authenticating user '{}', user session id = '{}', http session id = '{}'",
                account.getUsername(), userSessionId, httpSessionId);

        // All four attributes are written on every login, so they overwrite any values left by an
        // earlier login in the same Vaadin session.
        vaadinSession.setAttribute(SecurityUtils.USER_SESSION_ID_ATTR_KEY, userSessionId);
        vaadinSession.setAttribute(SecurityUtils.USER_SESSION_START_TIME_ATTR_KEY, Instant.now().getEpochSecond());
        vaadinSession.setAttribute(SecurityUtils.SESSION_ACCOUNT_ATTR_KEY, account);
        vaadinSession.setAttribute(SecurityUtils.HTTP_SESSION_ID_ATTR_KEY, httpSessionId);
    }

    /**
     * Erase the user session id and account from the {@link VaadinSession} provided by {@link VaadinSession#getCurrent()}.
     */
    public static void invalidateUserSession() {
        final VaadinSession vaadinSession = VaadinSession.getCurrent();

        if (Objects.nonNull(vaadinSession) && isLoggedIn()) {
            // Not null here, because isLoggedIn was checked just above on the same current
            // session.
            final SystemAccountEntity account = getLoggedAccount();

            log.debug("Invalidating '{}' user authentication, user session id = '{}', http session id = '{}'",
                    account.getUsername(), getUserSessionId(), getHttpSessionId());

            // Only the user session id and account are cleared. The start time and http session id
            // stay until the next login overwrites them.
            vaadinSession.setAttribute(SecurityUtils.USER_SESSION_ID_ATTR_KEY, null);
            vaadinSession.setAttribute(SecurityUtils.SESSION_ACCOUNT_ATTR_KEY, null);
        }
    }
}
