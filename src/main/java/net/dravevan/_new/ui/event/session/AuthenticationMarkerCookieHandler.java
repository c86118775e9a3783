/*
 * Adds a marker cookie named "last-session-auth" to responses for logged-in users whose request
 * does not carry it yet. It is a Vaadin request handler, and it returns false on every path so
 * Vaadin keeps handling the request. A logged-out user, a request with no cookie array, or an
 * existing marker each lead to no change. Errors while looking up cookies or the session are
 * logged and do not stop the request.
 */
package net.dravevan._new.ui.event.session;

import com.vaadin.server.RequestHandler;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.server.VaadinSession;

import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;

import javax.servlet.http.Cookie;

import net.dravevan.data.SecurityUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marks authenticated requests with a session cookie, added once per session while the user is logged in.
 */
public class AuthenticationMarkerCookieHandler implements RequestHandler {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationMarkerCookieHandler.class);
    private static final long serialVersionUID = 1704244995562288207L;

    /**
     * Public so other code can look for the same cookie name.
     */
    public static final String LAST_SESSION_AUTH_MARKER_COOKIE = "last-session-auth";

    @Override
    public boolean handleRequest(VaadinSession session, VaadinRequest request, VaadinResponse response) throws IOException {
        if (!SecurityUtils.isLoggedIn()) {
            // Not logged in, do nothing.
            return false;
        }

        // Exit if cookies are null
        if (request.getCookies() == null) {
            // A request with no cookie array gets no marker, so the marker is added on a later
            // request that carries some cookie.
            return false;
        }

        try {
            // Only the cookie name is checked, and findAny is enough because only presence
            // matters.
            Optional<Cookie> authCookie = Arrays.stream(request.getCookies()).filter(c -> c.getName().equals(LAST_SESSION_AUTH_MARKER_COOKIE)).findAny();

            if (authCookie.isPresent()) {
                // Cookie exists
                return false;
            }

            // The session id is used only in the debug log.
            String sessionId = session.getSession().getId();

            addAuthenticationMarkerCookie(sessionId, response);
        } catch (Exception e) {
            log.error("Error occurred while adding Auth marker cookie.", e);
        }

        return false;
    }

    private void addAuthenticationMarkerCookie(String sessionId, VaadinResponse response) {
        // The value is always "true". Readers of the marker only need the name to be present.
        Cookie cookie = new Cookie(LAST_SESSION_AUTH_MARKER_COOKIE, "true");
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        cookie.setMaxAge(-1); // -1 means remove when session ends.

        log.debug("Adding AUTH marker cookie: '{}' for session: '{}'", LAST_SESSION_AUTH_MARKER_COOKIE, sessionId);
        response.addCookie(cookie);
    }
}
