package net.dravevan.business.licensing.event;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * The event fired when licensing has been offline for too long.
 */
public class LicensingOfflineTooLongEvent extends AbstractDravevanEvent implements StateChangeEvent {

    /**
     * Carries no data; the event type alone is the signal.
     */
    @Override
    public String toString() {
        return "LicensingOfflineTimeTolerancePassedEvent{}";
    }
}
