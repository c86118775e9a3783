/*
 * Event wrapping one DevicesWithAffectedConnector value, which getDevicesWithAffectedConnector
 * hands back unchanged. The constructor rejects null through Lombok's @NonNull.
 */
package net.dravevan._new.application.zone.use_case.event;

import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.persistence.DevicesWithAffectedConnector;
import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Extends AbstractDravevanEvent directly, not AbstractZoneEvent, so it carries no zone id of its
 * own.
 */
public class ZoneTagAffectedDevicesEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -7760046500826823480L;

    /**
     * Final and assigned once from the constructor argument, so the event keeps a reference to
     * that same object rather than a copy. Later changes to that object show through this event.
     */
    private final DevicesWithAffectedConnector devicesWithAffectedConnector;

    public ZoneTagAffectedDevicesEvent(@NonNull DevicesWithAffectedConnector devicesWithAffectedConnector) {
        this.devicesWithAffectedConnector = devicesWithAffectedConnector;
    }

    /**
     * Relies on the wrapped object's own toString for its content.
     */
    @Override
    public String toString() {
        return "ZoneTagAffectedDevicesEvent{" +
                "devicesWithAffectedConnector=" + devicesWithAffectedConnector +
                '}';
    }

    public DevicesWithAffectedConnector getDevicesWithAffectedConnector() {
        return this.devicesWithAffectedConnector;
    }
}
