/*
 * Zone event for a removed zone; it adds nothing beyond the inherited zone id.
 */
package net.dravevan._new.application.zone.domain.event;

import lombok.NonNull;

public class ZoneRemovedEvent extends AbstractZoneEvent {

    private static final long serialVersionUID = 6273042458640429911L;


    public ZoneRemovedEvent(@NonNull Long zoneId) {
        super(zoneId);
    }

    /**
     * Unlike the base class, this prints no zone id.
     */
    @Override
    public String toString() {
        return "ZoneRemovedEvent{}";
    }
}
