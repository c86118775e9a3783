/*
 * Abstract base for zone change events that records ZoneEntity as the entity type, along with the
 * set operation and either one zone or a collection of zones.
 */
package net.dravevan.service.zone.event;

import java.io.Serial;
import java.util.Collection;

import lombok.NonNull;

import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

public abstract class ZoneEvent extends EntitySetChangeEvent {

    @Serial
    private static final long serialVersionUID = 86804267941363215L;

    public ZoneEvent(@NonNull EntitySetOperation operation, @NonNull ZoneEntity zone) {
        super(ZoneEntity.class, operation, zone);

        // Both constructors make this call after the super call, so every zone event is flagged to
        // ignore user info.
        setIgnoreUserInfo(true);
    }

    public ZoneEvent(@NonNull EntitySetOperation operation, @NonNull Collection<ZoneEntity> zones) {
        super(ZoneEntity.class, operation, zones);

        setIgnoreUserInfo(true);
    }

}
