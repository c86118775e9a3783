/*
 * Event wrapping a ServerUnreachableException, so listeners receive the failure itself and not
 * just the fact that the server could not be reached.
 */
package software.pritanor.dravevan.licensing.spi.event;

import lombok.NonNull;

import net.dravevan.data.AbstractDravevanEvent;

import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;

public class ServerUnreachableEvent extends AbstractDravevanEvent {

    @NonNull
    private final ServerUnreachableException exception;

    public ServerUnreachableEvent(ServerUnreachableException e) {
        this.exception = e;
    }

    @NonNull
    public ServerUnreachableException getException() {
        return exception;
    }
}
