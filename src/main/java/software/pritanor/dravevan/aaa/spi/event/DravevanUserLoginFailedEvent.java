package software.pritanor.dravevan.aaa.spi.event;

import lombok.Getter;
import lombok.NonNull;

/**
 * Event signalling an unsuccessful authentication of the user
 */
@Getter
public class DravevanUserLoginFailedEvent extends AbstractDravevanAAAEvent {

    private static final long serialVersionUID = 2402745241719285553L;

    /**
     * Failed account username
     */
    private final String username;

    /**
     * Login IP address
     */
    private final String ipAddress;

    /**
     * @param username  {@link DravevanUserLoginFailedEvent#username}
     * @param ipAddress {@link DravevanUserLoginFailedEvent#ipAddress}
     */
    public DravevanUserLoginFailedEvent(@NonNull final String username, @NonNull final String ipAddress) {
        // Lombok null-checks both arguments before these assignments, so the fields are never
        // null.
        this.username = username;
        this.ipAddress = ipAddress;
    }

    @Override
    public String toString() {
        // Username and IP address appear in logs as given.
        return "DravevanUserLoginFailedEvent{username='" + username + '\'' + ", ipAddress='" + ipAddress + '\'' + '}';
    }
}
