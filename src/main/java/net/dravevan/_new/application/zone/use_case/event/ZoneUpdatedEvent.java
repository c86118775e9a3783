/*
 * Zone event for updates that holds only the inherited zone id. Its toString omits that id, so
 * logs show just the type name.
 */
package net.dravevan._new.application.zone.use_case.event;

import lombok.NonNull;

public class ZoneUpdatedEvent extends AbstractZoneEvent {

    private static final long serialVersionUID = -667339491731988681L;

    public ZoneUpdatedEvent(@NonNull Long zoneId) {
        super(zoneId);
    }

    @Override
    public String toString() {
        return "ZoneUpdatedEvent{}";
    }
}
