/*
 * Carries only the zone's numeric ID, not the entity, so a listener must load the zone itself if
 * it needs more.
 */
package net.dravevan.service.zone.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.AbstractDravevanEvent;

/**
 * Event carrying the ID of a zone whose tags changed.
 */
public class ZoneTagsChangedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 5224500822446509740L;

    @NonNull
    @Getter
    private final Long zoneId;

    /**
     * Lombok's NonNull adds a check that throws NullPointerException when zoneId is null.
     */
    public ZoneTagsChangedEvent(@NonNull final Long zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "ZoneTagsChangedEvent{" +
                "zoneId=" + zoneId +
                '}';
    }
}
