/*
 * Reports that one zone or a collection of zones was modified by tagging the base event with the
 * MODIFY operation; null arguments are rejected.
 */
package net.dravevan.service.zone.event;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.unsorted.event.EntitySetOperation;

public class ZoneUpdateEvent extends AbstractZoneEvent {

    private static final long serialVersionUID = -220212000722230877L;

    public ZoneUpdateEvent(@NonNull ZoneEntity zone) {
        super(EntitySetOperation.MODIFY, zone);
    }

    public ZoneUpdateEvent(@NonNull Collection<ZoneEntity> zones) {
        super(EntitySetOperation.MODIFY, zones);
    }
}
