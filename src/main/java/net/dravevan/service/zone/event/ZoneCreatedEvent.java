/*
 * Reports that one zone or a collection of zones was added by tagging the base event with the ADD
 * operation; null arguments are rejected.
 */
package net.dravevan.service.zone.event;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.unsorted.event.EntitySetOperation;

public class ZoneCreatedEvent extends AbstractZoneEvent {

    private static final long serialVersionUID = -6021231382694597211L;

    public ZoneCreatedEvent(@NonNull ZoneEntity zone) {
        super(EntitySetOperation.ADD, zone);
    }

    public ZoneCreatedEvent(@NonNull Collection<ZoneEntity> zones) {
        super(EntitySetOperation.ADD, zones);
    }
}
