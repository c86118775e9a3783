package net.dravevan.business.core.common.connection.event;

import lombok.NonNull;

import net.dravevan.business.core.common.connection.CoreConnection;

/**
 * Adds no fields to the base event, so the event type alone carries the meaning. Unlike the open
 * and close events, it declares no Lombok toString.
 */
public final class CoreConnectionInvalidEvent extends AbstractCoreConnectionEvent {

    private static final long serialVersionUID = 7521310232006039203L;

    /**
     * Sole constructor.
     *
     * @param coreConnection Instance of the core for which this event occurred.
     * @param zoneName       The name of the zone in which channel for the core
     *                       involved in this event resides.
     * @param zoneNumber     The number of the zone in which channel for the core
     *                       involved in this event resides.
     */
    public CoreConnectionInvalidEvent(@NonNull final CoreConnection coreConnection,
                                      @NonNull final String zoneName,
                                      @NonNull final String zoneNumber) {
        super(coreConnection, zoneName, zoneNumber);
    }
}
