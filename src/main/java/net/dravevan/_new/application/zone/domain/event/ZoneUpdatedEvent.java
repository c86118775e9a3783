/*
 * Zone event for an updated zone; it adds nothing beyond the inherited zone id.
 */
package net.dravevan._new.application.zone.domain.event;

import lombok.NonNull;

public class ZoneUpdatedEvent extends AbstractZoneEvent {

    private static final long serialVersionUID = -667339491731988681L;

    public ZoneUpdatedEvent(@NonNull Long zoneId) {
        super(zoneId);
    }

    /**
     * Unlike the base class, this prints no zone id.
     */
    @Override
    public String toString() {
        return "ZoneUpdatedEvent{}";
    }
}
