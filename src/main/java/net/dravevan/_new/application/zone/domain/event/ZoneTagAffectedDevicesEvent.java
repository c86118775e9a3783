/*
 * Event that carries one DevicesWithAffectedConnector value, read through a plain getter and shown
 * in toString. The value is set only in the constructor and the field is final, so it cannot
 * change once the event exists.
 */
package net.dravevan._new.application.zone.domain.event;

import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.persistence.DevicesWithAffectedConnector;
import net.dravevan.data.AbstractDravevanEvent;

/**
 * Extends AbstractDravevanEvent directly rather than AbstractZoneEvent, so it carries no zone id,
 * only the affected-device data.
 */
public class ZoneTagAffectedDevicesEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -7760046500826823480L;

    private final DevicesWithAffectedConnector devicesWithAffectedConnector;

    public ZoneTagAffectedDevicesEvent(@NonNull DevicesWithAffectedConnector devicesWithAffectedConnector) {
        this.devicesWithAffectedConnector = devicesWithAffectedConnector;
    }

    @Override
    public String toString() {
        return "ZoneTagAffectedDevicesEvent{" +
                "devicesWithAffectedConnector=" + devicesWithAffectedConnector +
                '}';
    }

    public DevicesWithAffectedConnector getDevicesWithAffectedConnector() {
        return devicesWithAffectedConnector;
    }
}
