/*
 * Immutable event that reports whether the database can be reached; it is both a database event
 * and a state change event, and its connected flag is fixed at construction.
 */
package net.dravevan.business.database.event;

import net.dravevan.system.state.StateChangeEvent;

public class DatabaseReachabilityEvent extends DatabaseEvent implements StateChangeEvent {

    private static final long serialVersionUID = -2660195058056163061L;

    private final boolean connected;

    @Override
    public String toString() {
        return "DatabaseReachabilityEvent{" + "connected=" + connected + '}';
    }

    public boolean isConnected() {
        return connected;
    }

    public DatabaseReachabilityEvent(final boolean connected) {
        this.connected = connected;
    }
}
