package net.dravevan.unsorted.event;

import net.dravevan.data.AbstractDravevanEvent;

/**
 * Event that should be posted when a binding between Credentials of type "Enable password" and Devices
 * changes.
 */
public final class EnablePasswordToDeviceBindingChanged extends AbstractDravevanEvent {

    /**
     * Carries no data; the event type alone signals the change.
     */
    private static final long serialVersionUID = 3188902184400092701L;
}
