/*
 * Immutable event that records whether the database was reachable when it was created, and it can
 * be used as either a StateChangeEvent or an AbstractDravevanEvent.
 */
package net.dravevan.data.database.event;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.data.AbstractDravevanEvent;

public class DatabaseReachabilityEvent extends AbstractDravevanEvent implements StateChangeEvent {

    private static final long serialVersionUID = -2660195058056163061L;

    @Override
    public String toString() {
        return "DatabaseReachabilityEvent{" +
                "connected=" + connected +
                '}';
    }

    /**
     * Set only in the constructor, so every listener sees the same reachability value.
     */
    private final boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public DatabaseReachabilityEvent(final boolean connected) {
        this.connected = connected;
    }


}
