/*
 * Zone event for creation that holds only the inherited zone id. Its toString omits that id, so
 * logs show just the type name.
 */
package net.dravevan._new.application.zone.use_case.event;

import lombok.NonNull;

public class ZoneCreatedEvent extends AbstractZoneEvent {

    private static final long serialVersionUID = 1303549442219104918L;

    public ZoneCreatedEvent(@NonNull Long zoneId) {
        super(zoneId);
    }

    @Override
    public String toString() {
        return "ZoneCreatedEvent{}";
    }
}
