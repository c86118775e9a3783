/*
 * Base for zone events that hold the affected zone id. The package-private constructor limits
 * subclasses to this package, and Lombok's @NonNull makes it throw NullPointerException on a null
 * id.
 */
package net.dravevan._new.application.zone.use_case.event;

import lombok.NonNull;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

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
        return this.zoneId;
    }
}
