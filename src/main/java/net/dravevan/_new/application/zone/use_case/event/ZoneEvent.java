/*
 * Abstract event base bound to one zone id, required non-null, which toString reports alone.
 */
package net.dravevan._new.application.zone.use_case.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.unsorted.event.DravevanEvent;

@Getter
public abstract class ZoneEvent extends DravevanEvent {

    private static final long serialVersionUID = 2853142346203507700L;

    private final Long zoneId;

    ZoneEvent(@NonNull Long zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * The label stays ZoneEvent for every subclass; e.g. id 3 prints ZoneEvent{zoneId=3}.
     */
    @Override
    public String toString() {
        return "ZoneEvent{" +
                "zoneId=" + zoneId +
                '}';
    }
}
