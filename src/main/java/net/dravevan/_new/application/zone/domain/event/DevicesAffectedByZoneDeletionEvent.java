/*
 * Zone event that carries the ids of the devices affected by a zone's deletion, along with a
 * removeDevices flag; both are read through Lombok getters.
 */
package net.dravevan._new.application.zone.domain.event;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

public class DevicesAffectedByZoneDeletionEvent extends AbstractZoneEvent {

    private static final long serialVersionUID = 2652531764056306111L;

    @NonNull
    @Getter
    private Set<Long> deviceIds;

    @Getter
    private boolean removeDevices;

    /**
     * The given set reference is stored as is, without a copy; the zone id is checked for null by
     * the base class.
     */
    public DevicesAffectedByZoneDeletionEvent(@NonNull Long zoneId, Set<Long> deviceIds, boolean removeDevices) {
        super(zoneId);
        this.deviceIds = deviceIds;
        this.removeDevices = removeDevices;
    }

    /**
     * Shows only the device ids, leaving out the zone id and removeDevices.
     */
    @Override
    public String toString() {
        return "DevicesAffectedByZoneDeletionEvent{" +
                "deviceIds=" + deviceIds +
                '}';
    }
}
