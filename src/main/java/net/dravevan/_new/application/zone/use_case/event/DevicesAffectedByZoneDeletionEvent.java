/*
 * Zone event carrying the set of device ids tied to a zone's deletion, plus the removeDevices flag
 * given by whoever builds it. The zone id is held by the base class.
 */
package net.dravevan._new.application.zone.use_case.event;

import java.util.Set;

import lombok.NonNull;

public class DevicesAffectedByZoneDeletionEvent extends AbstractZoneEvent {

    private static final long serialVersionUID = 2652531764056306111L;

    @NonNull
    private Set<Long> deviceIds;
    private boolean removeDevices;

    public DevicesAffectedByZoneDeletionEvent(@NonNull Long zoneId, Set<Long> deviceIds, boolean removeDevices) {
        super(zoneId);
        this.deviceIds = deviceIds;
        this.removeDevices = removeDevices;
    }

    /**
     * Prints the device ids only; the zone id and the removeDevices flag do not appear in the
     * output.
     */
    @Override
    public String toString() {
        return "DevicesAffectedByZoneDeletionEvent{" +
                "deviceIds=" + deviceIds +
                '}';
    }

    @NonNull
    public Set<Long> getDeviceIds() {
        return deviceIds;
    }

    public boolean isRemoveDevices() {
        return removeDevices;
    }
}
