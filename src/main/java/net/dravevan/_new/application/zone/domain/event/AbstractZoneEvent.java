/*
 * Base class for events tied to a single zone; it carries that zone's id and shows it in toString.
 */
package net.dravevan._new.application.zone.domain.event;

import lombok.NonNull;

import net.dravevan.data.AbstractDravevanEvent;

public abstract class AbstractZoneEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 2853142346203507700L;

    private final Long zoneId;

    AbstractZoneEvent(@NonNull Long zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "ZoneEvent{" +
                "zoneId=" + zoneId +
                '}';
    }

    public Long getZoneId() {
        return zoneId;
    }
}
