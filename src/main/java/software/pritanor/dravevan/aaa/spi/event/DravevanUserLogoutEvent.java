package software.pritanor.dravevan.aaa.spi.event;

import lombok.Getter;
import lombok.NonNull;

/**
 * Event signalling that a user session was removed,
 * either by logout or by expiration of the session
 */
@Getter
public class DravevanUserLogoutEvent extends AbstractDravevanAAAEvent {

    private static final long serialVersionUID = 6185395838100668326L;

    /**
     * Username of user that called logout
     */
    private final String username;

    /**
     * <code>true</code> if session was removed due to expiration of the session
     */
    private final boolean sessionExpired;

    /**
     * @param username       {@link DravevanUserLogoutEvent#username}
     * @param sessionExpired {@link DravevanUserLogoutEvent#sessionExpired}
     */
    public DravevanUserLogoutEvent(@NonNull final String username, final boolean sessionExpired) {
        // Lombok null-checks username first. The field is filled for explicit logouts and for
        // expirations.
        this.username = username;
        // false means an explicit logout, true means the session expired.
        this.sessionExpired = sessionExpired;
    }

    @Override
    public String toString() {
        return "DravevanUserLogoutEvent{username=" + username + ", sessionExpired=" + sessionExpired + '}';
    }
}
