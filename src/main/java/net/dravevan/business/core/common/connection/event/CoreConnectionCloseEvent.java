package net.dravevan.business.core.common.connection.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.common.connection.CoreConnection;

/**
 * Lombok generates isConnectionDeleted() and isRemoteCoreVersionDifferent(), without doubling the
 * "is" prefix. The generated toString shows only these two flags, not the connection or zone,
 * since it does not call the superclass.
 */
@ToString
@Getter
public final class CoreConnectionCloseEvent extends AbstractCoreConnectionEvent {

    private static final long serialVersionUID = -8152684031846600826L;

    /**
     * Both flags are set once in the constructor and never change.
     */
    private final boolean connectionDeleted;
    private final boolean isRemoteCoreVersionDifferent;

    /**
     * Sole constructor.
     *
     * @param coreConnection             Instance of the core for which this event occurred.
     * @param zoneName                   The name of the zone in which channel for the core
     *                                   involved in this event resides.
     * @param zoneNumber                 The number of the zone in which channel for the core
     *                                   involved in this event resides.
     * @param connectionDeleted          {@code true} if the connection was deleted
     * @param isRemoteCoreVersionDifferent
     *                                   {@code true} when the last saved core version on the server does not equal the
     *                                   version on the remote core.
     */
    public CoreConnectionCloseEvent(@NonNull final CoreConnection coreConnection,
                                    @NonNull final String zoneName,
                                    @NonNull final String zoneNumber,
                                    final boolean connectionDeleted,
                                    final boolean isRemoteCoreVersionDifferent) {
        super(coreConnection, zoneName, zoneNumber);

        this.connectionDeleted = connectionDeleted;
        this.isRemoteCoreVersionDifferent = isRemoteCoreVersionDifferent;
    }

}
