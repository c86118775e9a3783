/*
 * Wraps the exception itself, so listeners can also read its message, cause and isSslFailed() flag
 * to tell certificate failures apart from other outages.
 */
package net.dravevan.business.licensing.event;

import lombok.NonNull;

import net.dravevan.business.licensing.exception.ServerUnreachableException;
import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Event that carries the {@link ServerUnreachableException} describing an unreachable server.
 */
public class ServerUnreachableEvent extends AbstractDravevanEvent {

    @NonNull
    private final ServerUnreachableException exception;

    public ServerUnreachableEvent(ServerUnreachableException e) {
        // Stored as given; no null check is written here.
        this.exception = e;
    }

    @NonNull
    public ServerUnreachableException getException() {
        return this.exception;
    }
}
