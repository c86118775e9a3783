/*
 * Gives Vaadin system messages that send an expired session to the root path with a marker query
 * parameter instead of showing a notification.
 */
package net.dravevan._new.ui.cfg;

import com.vaadin.server.CustomizedSystemMessages;
import com.vaadin.server.SystemMessages;
import com.vaadin.server.SystemMessagesInfo;
import com.vaadin.server.SystemMessagesProvider;

/**
 * Handle system messages (mainly error messages that are shown to the user)
 */
public class CustomSystemMessagesProvider implements SystemMessagesProvider {

    private static final long serialVersionUID = -857836178800969378L;

    /**
     * The info argument is ignored, and each call builds a new messages object.
     */
    public SystemMessages getSystemMessages(SystemMessagesInfo systemMessagesInfo) {
        return new DravevanSystemMessages();
    }

    public static final class DravevanSystemMessages extends CustomizedSystemMessages {

        private static final long serialVersionUID = 4766440910638707936L;

        public static final String SESSION_EXPIRED_MARKER_QUERY_PARAM = "session-expired";

        private DravevanSystemMessages() {
            init();
        }

        private void init() {
            // The marker is a valueless query parameter, giving the URL "/?session-expired".
            setSessionExpiredURL("/?" + SESSION_EXPIRED_MARKER_QUERY_PARAM);
            setSessionExpiredCaption(null);
            setSessionExpiredMessage(null);
            // With the notification off and its caption and message null, session expiry goes
            // straight to the URL above.
            setSessionExpiredNotificationEnabled(false);
        }
    }
}
