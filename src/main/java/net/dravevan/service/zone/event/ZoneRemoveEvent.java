/*
 * Reports that one zone or a collection of zones was removed by tagging the base event with the
 * REMOVE operation; null arguments are rejected.
 */
package net.dravevan.service.zone.event;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.unsorted.event.EntitySetOperation;

public class ZoneRemoveEvent extends AbstractZoneEvent {

    private static final long serialVersionUID = -5567066048818845683L;

    public ZoneRemoveEvent(@NonNull ZoneEntity zone) {
        super(EntitySetOperation.REMOVE, zone);
    }

    public ZoneRemoveEvent(@NonNull Collection<ZoneEntity> zones) {
        super(EntitySetOperation.REMOVE, zones);
    }
}
