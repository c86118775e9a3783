package net.dravevan.business.core.common.connection;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * State of a NetXMS-backed core connection, with the reason when it is invalid. {@link #initial()}
 * is one shared instance, so it can be told apart by identity; the others compare by value.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ConnectionState {

    private static final ConnectionState INITIAL = new ConnectionState(NetxmsConnectionState.UNINITIALIZED, null);

    NetxmsConnectionState state;
    /**
     * Null unless the state is INVALID.
     */
    InvalidStateReason reason;

    public static ConnectionState initial() {
        return INITIAL;
    }

    public static ConnectionState connected() {
        return new ConnectionState(NetxmsConnectionState.CONNECTED, null);
    }

    public static ConnectionState disconnected() {
        return new ConnectionState(NetxmsConnectionState.DISCONNECTED, null);
    }

    public static ConnectionState invalid(InvalidStateReason reason) {
        return new ConnectionState(NetxmsConnectionState.INVALID, reason);
    }

    public boolean is(NetxmsConnectionState state) {
        return this.state == state;
    }
}
