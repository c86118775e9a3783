/*
 * Event with no data that signals a device's zone changed; toString returns a fixed label.
 */
package net.dravevan.unsorted.event;

import net.dravevan.data.AbstractDravevanEvent;

public class DeviceZoneChangedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -3594940231922660893L;

    @Override
    public String toString() {
        return "DeviceZoneChangedEvent{}";
    }
}
