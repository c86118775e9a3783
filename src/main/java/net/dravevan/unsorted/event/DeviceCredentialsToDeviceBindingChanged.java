package net.dravevan.unsorted.event;

import net.dravevan.data.AbstractDravevanEvent;

/**
 * Event that should be posted when a binding between Credentials and Devices changes.
 */
public final class DeviceCredentialsToDeviceBindingChanged extends AbstractDravevanEvent {

    /**
     * Carries no data; the event type alone signals the change.
     */
    private static final long serialVersionUID = -8930629283243762536L;
}
