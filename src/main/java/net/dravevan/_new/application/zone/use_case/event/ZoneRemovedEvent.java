/*
 * Zone event for removal that holds only the inherited zone id. Its toString leaves that id out,
 * so callers must read it through getZoneId.
 */
package net.dravevan._new.application.zone.use_case.event;

import lombok.NonNull;

public class ZoneRemovedEvent extends AbstractZoneEvent {

    private static final long serialVersionUID = 6273042458640429911L;

    public ZoneRemovedEvent(@NonNull Long zoneId) {
        super(zoneId);
    }


    @Override
    public String toString() {
        return "ZoneRemovedEvent{}";
    }
}
