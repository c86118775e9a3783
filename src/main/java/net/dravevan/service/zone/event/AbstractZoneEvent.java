/*
 * Base for zone set-change events: each constructor passes ZoneEntity as the entity type plus the
 * operation and one zone or many. It also sets ignoreUserInfo on every zone event. Lombok's
 * NonNull makes either constructor throw NullPointerException on a null argument.
 */
package net.dravevan.service.zone.event;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

public abstract class AbstractZoneEvent extends EntitySetChangeEvent {

    private static final long serialVersionUID = 86804267941363215L;

    public AbstractZoneEvent(@NonNull EntitySetOperation operation, @NonNull ZoneEntity zone) {
        super(ZoneEntity.class, operation, zone);
        this.setIgnoreUserInfo(true);
    }

    public AbstractZoneEvent(@NonNull EntitySetOperation operation, @NonNull Collection<ZoneEntity> zones) {
        super(ZoneEntity.class, operation, zones);
        this.setIgnoreUserInfo(true);
    }
}
