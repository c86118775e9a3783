package net.dravevan.business.core.common.connection.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.unsorted.event.DravevanEvent;

@Getter
public abstract class CoreConnectionEvent extends DravevanEvent {

    private static final long serialVersionUID = -8584960721582671889L;

    /**
     * The actual {@link CoreConnection} that this event was raised for.
     */
    @NonNull
    private final CoreConnection coreConnection;

    /**
     * The name of the Zone that this event was raised for.
     */
    @NonNull
    private final String zoneName;

    /**
     * The number of the Zone that this event was raised for.
     */
    @NonNull
    private final String zoneNumber;

    /**
     * Create a new instance of {@link CoreConnectionEvent} for the specified {@link CoreConnection}.
     *
     * @param coreConnection the {@link CoreConnection} that this event was raised for
     * @param zoneName       the name of the Zone that this event was raised for
     * @param zoneNumber     the number of the Zone that this event was raised for
     */
    protected CoreConnectionEvent(@NonNull CoreConnection coreConnection, @NonNull String zoneName,
                                  @NonNull String zoneNumber) {

        // Lombok has already rejected null arguments with NullPointerException before these
        // assignments. The zone number is stored as text.
        this.coreConnection = coreConnection;
        this.zoneName = zoneName;
        this.zoneNumber = zoneNumber;

        // Sets the same ignore-user-info flag that ImportEvent sets.
        this.setIgnoreUserInfo(true);
    }
}
