/*
 * Zone event for a created zone; it adds nothing beyond the inherited zone id.
 */
package net.dravevan._new.application.zone.domain.event;

import lombok.NonNull;

public class ZoneCreatedEvent extends AbstractZoneEvent {

    private static final long serialVersionUID = 1303549442219104918L;

    public ZoneCreatedEvent(@NonNull Long zoneId) {
        super(zoneId);
    }

    /**
     * Unlike the base class, this prints no zone id.
     */
    @Override
    public String toString() {
        return "ZoneCreatedEvent{}";
    }
}
