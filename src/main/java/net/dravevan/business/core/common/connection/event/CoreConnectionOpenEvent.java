package net.dravevan.business.core.common.connection.event;

import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.common.connection.CoreConnection;

/**
 * This class has no fields of its own and toString does not call the superclass, so it prints only
 * the class name with empty parentheses.
 */
@ToString
public final class CoreConnectionOpenEvent extends AbstractCoreConnectionEvent {

    private static final long serialVersionUID = 607398780094816929L;

    /**
     * Sole constructor.
     *
     * @param coreConnection Instance of the core for which this event occurred.
     * @param zoneName       The name of the zone in which channel for the core
     *                       involved in this event resides.
     * @param zoneNumber     The number of the zone in which channel for the core
     *                       involved in this event resides.
     */
    public CoreConnectionOpenEvent(@NonNull final CoreConnection coreConnection,
                                   @NonNull final String zoneName,
                                   @NonNull final String zoneNumber) {
        // Null arguments are rejected by the Lombok checks here and in the base constructor.
        super(coreConnection, zoneName, zoneNumber);
    }

}
