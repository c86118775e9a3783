/*
 * Event that carries a PushRetention and exposes it through a Lombok-generated getRetention().
 * Lombok's @NonNull on the constructor parameter rejects a null retention with a
 * NullPointerException.
 */
package net.dravevan._new.application.push.domain.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.job.push.PushRetention;

public class PushRetentionUpdateEvent extends AbstractDravevanEvent {

    @Getter
    @NonNull
    private final PushRetention retention;

    public PushRetentionUpdateEvent(@NonNull final PushRetention retention) {
        this.retention = retention;
    }
}
