/*
 * Base event that carries the core connection it concerns together with a zone name and a zone
 * number. All three values are fixed at construction and exposed through getters, so every
 * subclass shares this data.
 */
package net.dravevan.business.core.common.connection.event;

import lombok.NonNull;

import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.data.AbstractDravevanEvent;

public abstract class AbstractCoreConnectionEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -8584960721582671889L;

    @NonNull
    private final CoreConnection coreConnection;

    @NonNull
    private final String zoneName;

    @NonNull
    private final String zoneNumber;

    protected AbstractCoreConnectionEvent(@NonNull final CoreConnection coreConnection, @NonNull final String zoneName, @NonNull final String zoneNumber) {
        this.coreConnection = coreConnection;
        this.zoneName = zoneName;
        this.zoneNumber = zoneNumber;
        // Every subclass instance therefore starts with the ignore-user-info flag already set,
        // with no extra step needed by the caller.
        this.setIgnoreUserInfo(true);
    }

    @NonNull
    public CoreConnection getCoreConnection() {
        return this.coreConnection;
    }

    @NonNull
    public String getZoneName() {
        return this.zoneName;
    }

    @NonNull
    public String getZoneNumber() {
        return this.zoneNumber;
    }
}
