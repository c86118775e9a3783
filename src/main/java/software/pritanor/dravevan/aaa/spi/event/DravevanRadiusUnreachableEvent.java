package software.pritanor.dravevan.aaa.spi.event;

import lombok.Getter;
import lombok.NonNull;

/**
 * Event signalling that the RADIUS server could not be reached
 * while authenticating a user
 */
@Getter
public class DravevanRadiusUnreachableEvent extends AbstractDravevanAAAEvent {

    /**
     * Changing this value breaks deserialization of events serialized earlier.
     */
    private static final long serialVersionUID = 5382305267838157798L;

    /**
     * Cause of failed authentication
     */
    private final String cause;

    /**
     * @param cause {@link DravevanRadiusUnreachableEvent#cause}
     */
    public DravevanRadiusUnreachableEvent(@NonNull final String cause) {
        // Lombok's @NonNull puts a null check before this line, so a null cause throws
        // NullPointerException.
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "DravevanRadiusUnreachableEvent{cause='" + cause + '\'' + '}';
    }
}
