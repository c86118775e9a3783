/*
 * Lets a request reach the API documentation only if its HTTP session also holds a logged-in
 * Vaadin session; otherwise it redirects the browser to the site root. The check links the two by
 * comparing the request's session id with the id of the HTTP session wrapped by each Vaadin
 * session.
 */
package net.dravevan._new.infrastructure.rest.v3.docs;

import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedHttpSession;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.dravevan.data.SecurityUtils;

import org.springframework.web.servlet.HandlerInterceptor;

class ApiV3DocumentationAuthenticationHandlerInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Passing false means no session is created here; a request without an existing session
        // cannot belong to a logged-in UI, so it is redirected.
        HttpSession requestSession = request.getSession(false);

        if (requestSession == null) {
            return redirectToHomePage(response);
        }

        // Counts the Vaadin sessions stored in this HTTP session that wrap the same session id and
        // are logged in according to SecurityUtils; one match is enough.
        long loggedInVaadinSessionCount = VaadinSession.getAllSessions(requestSession).stream()
                .filter(vaadinSession -> containsJSessionId(requestSession.getId(), vaadinSession))
                .filter(SecurityUtils::isLoggedIn)
                .count();

        if (loggedInVaadinSessionCount > 0) {
            return true;
        }

        return redirectToHomePage(response);
    }

    private boolean containsJSessionId(String jSessionId, VaadinSession vaadinSession) {
        // The cast requires a servlet-backed Vaadin session whose wrapper exposes the underlying
        // HttpSession.
        WrappedHttpSession wrappedHttpSession = (WrappedHttpSession) vaadinSession.getSession();
        return Objects.equals(jSessionId, wrappedHttpSession.getHttpSession().getId());
    }

    private boolean redirectToHomePage(HttpServletResponse response) throws IOException {
        response.sendRedirect("/");
        // Returning false after sendRedirect stops the handler chain, so the redirect is the whole
        // response.
        return false;
    }
}
