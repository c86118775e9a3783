package net.dravevan.unsorted.event;

import net.dravevan.data.AbstractDravevanEvent;

/**
 * Event that should be posted when a binding between Credentials of type "Configurational password" and Devices
 * changes.
 */
public final class ConfigurePasswordToDeviceBindingChanged extends AbstractDravevanEvent {

    /**
     * Carries no data; the event type alone signals the change.
     */
    private static final long serialVersionUID = 5234780695184749151L;
}
