/*
 * Reads and writes login state as attributes of the Vaadin session. authenticateUserSession stores
 * the account, the user session id, the start time in epoch seconds and the HTTP session id, and
 * the getters read them back. invalidateUserSession clears the account and the user session id.
 * Login is detected only by whether the account attribute is present. Every method except
 * isLoggedIn(VaadinSession) uses VaadinSession.getCurrent(), so it needs a thread with a current
 * session.
 */
package net.dravevan.data;

import com.vaadin.server.VaadinSession;

import java.time.Instant;
import java.util.Objects;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.account.SystemAccountEntity;

@Slf4j
public final class SecurityUtils {


    private static final String USER_SESSION_ID_ATTR_KEY = "user-session-id";
    private static final String HTTP_SESSION_ID_ATTR_KEY = "http-session-id";
    private static final String USER_SESSION_START_TIME_ATTR_KEY = "start-time";
    private static final String SESSION_ACCOUNT_ATTR_KEY   = "account";

    public static boolean isLoggedIn() {

        // Checks the current session, and gives false when there is none.
        return getLoggedAccount() != null;
    }

    /**
     * Check if user is logged in in some specified vaadin session.
     *
     * @param vaadinSession {@link VaadinSession} object to check for account
     * @return true if login value found in session, otherwise false
     */
    public static boolean isLoggedIn(VaadinSession vaadinSession) {
        if (vaadinSession != null) {
            return vaadinSession.getAttribute(SESSION_ACCOUNT_ATTR_KEY) != null;

        } else {
            return false;
        }
    }

    public static SystemAccountEntity getLoggedAccount() {
        if (VaadinSession.getCurrent() != null) {
            // Null when nobody has authenticated in this session, or after invalidation.
            return (SystemAccountEntity) VaadinSession.getCurrent().getAttribute(SESSION_ACCOUNT_ATTR_KEY);

        } else {
            return null;
        }
    }

    public static String getHttpSessionId() {
        return (String) VaadinSession.getCurrent().getAttribute(HTTP_SESSION_ID_ATTR_KEY);
    }

    public static String getUserSessionId() {
        return (String) VaadinSession.getCurrent().getAttribute(USER_SESSION_ID_ATTR_KEY);
    }

    public static long getUserSessionStartTime() {
        // authenticateUserSession stores the attribute as a Long of epoch seconds, and it is
        // unboxed here.
        return (long) VaadinSession.getCurrent().getAttribute(USER_SESSION_START_TIME_ATTR_KEY);
    }

    public static long getUserSessionDuration() {
        // Elapsed seconds; for example, a start at 1000 and now at 1600 gives 600.
        return (Instant.now().getEpochSecond() - getUserSessionStartTime());
    }

    public static void authenticateUserSession(@NonNull SystemAccountEntity account, @NonNull String userSessionId) {

        VaadinSession vaadinSession = VaadinSession.getCurrent();
        String httpSessionId = vaadinSession.getSession().getId();

        log.debug("Authenticating user '{}', user session id = '{}', http session id = '{}'", account.getUsername(), userSessionId, httpSessionId);

        vaadinSession.setAttribute(USER_SESSION_ID_ATTR_KEY, userSessionId);
        // Epoch seconds, matching the arithmetic in getUserSessionDuration.
        vaadinSession.setAttribute(USER_SESSION_START_TIME_ATTR_KEY, Instant.now().getEpochSecond());
        vaadinSession.setAttribute(SESSION_ACCOUNT_ATTR_KEY, account);
        vaadinSession.setAttribute(HTTP_SESSION_ID_ATTR_KEY, httpSessionId);
    }

    public static void invalidateUserSession() {

        VaadinSession vaadinSession = VaadinSession.getCurrent();

        // Does nothing outside a session or when nobody is logged in.
        if (Objects.nonNull(vaadinSession) && isLoggedIn()) {
            SystemAccountEntity account = getLoggedAccount();

            String username = "undefined";
            if (Objects.nonNull(account)) {
                username = account.getUsername();
            }

            log.debug("Invalidating '{}' user authentication, user session id = '{}', http session id = '{}'", username, getUserSessionId(), getHttpSessionId());

            // Only these two attributes are cleared; the start time and HTTP session id stay set.
            // Clearing the account alone is enough for isLoggedIn to return false.
            vaadinSession.setAttribute(USER_SESSION_ID_ATTR_KEY, null);
            vaadinSession.setAttribute(SESSION_ACCOUNT_ATTR_KEY, null);
        }
    }
}
